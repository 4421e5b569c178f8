/*
 * Runnable that creates a new AlertFinishDialog and stores it in the activity's alertFinishDialog
 * field, where ProgressDialogDismisser reads it. It then adds the dialog under the tag "progress"
 * and commits with state loss allowed. Each run replaces the stored reference.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

//Show the progress dialog
class ProgressDialogShower implements Runnable {
    final MainHomeActivity activity;

    ProgressDialogShower(MainHomeActivity activity1) {
        activity = activity1;
    }

    @Override
    public void run() {
        activity.alertFinishDialog = new AlertFinishDialog();
        Log.i("WEYIProgress", "Start");
        FragmentTransaction ft1 = activity.getSupportFragmentManager().beginTransaction();
        ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft1.add(activity.alertFinishDialog, "progress");
        ft1.commitAllowingStateLoss();
    }
}
