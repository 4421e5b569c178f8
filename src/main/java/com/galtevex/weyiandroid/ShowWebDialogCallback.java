/*
 * When the request completes, shows a WebDialogFragment for its web address, or closes the
 * activity's dialogs when there is no address.
 */
package com.galtevex.weyiandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.listeners.VoidListener;

class ShowWebDialogCallback implements VoidListener {

    ShowWebDialogCallback(HomeActivity activity,
                          com.galtevex.weyiandroid.libs.RatingSummary request) {
        this.activity = activity;
        this.request = request;
    }

    final HomeActivity activity;
    final com.galtevex.weyiandroid.libs.RatingSummary request;

    @Override
    public void onDone() {
        // A null or empty address ends here; the path that shows the web dialog does not call
        // dismissDialogs.
        if (request.webAddress == null || request.webAddress.isEmpty()) {
            activity.dismissDialogs();
            return;
        }

        Bundle bundle = new Bundle();
        // The address travels under the argument key "REQUEST WEB", space included, so any reader
        // must use that exact key.
        bundle.putString("REQUEST WEB", request.webAddress);
        WebDialogFragment webDialog = new WebDialogFragment();
        webDialog.setArguments(bundle);
        FragmentTransaction mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mFragmentTransaction.add(webDialog, "Web Dialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state.
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
