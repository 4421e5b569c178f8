/*
 * When onDone fires, opens a WebDialogFragment for the rating summary's webAddress, passed as the
 * "REQUEST WEB" argument. When the address is null or empty, it closes the activity's dialogs
 * instead.
 */
package com.galtevex.weyiandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.libs.RatingSummary;
import com.galtevex.weyiandroid.listeners.VoidListener;

//Show the web dialog
class WebDialogListener implements VoidListener {
    final MainHomeActivity activity;
    final RatingSummary request;

    WebDialogListener(MainHomeActivity activity1, RatingSummary request1) {
        activity = activity1;
        request = request1;
    }

    @Override
    public void onDone() {
        // Null is checked before isEmpty, so a missing address takes the dismiss branch rather
        // than throwing.
        if (request.webAddress != null && !request.webAddress.isEmpty()) {
            Bundle weyiArgs = new Bundle();
            weyiArgs.putString("REQUEST WEB", request.webAddress);
            WebDialogFragment webDialog = new WebDialogFragment();
            webDialog.setArguments(weyiArgs);
            FragmentTransaction ft1 = activity.getSupportFragmentManager().beginTransaction();
            ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft1.add(webDialog, "Web Dialog");
            // commitAllowingStateLoss lets the web dialog be added even after the activity has
            // saved its state.
            ft1.commitAllowingStateLoss();
        } else {
            activity.dismissAllDialogs();
        }
    }
}
