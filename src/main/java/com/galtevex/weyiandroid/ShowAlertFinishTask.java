/*
 * Creates an AlertFinishDialog, stores it in HomeActivity.progressDialog for
 * DismissAlertFinishTask, and adds it under the tag "AlertFinish" with an open transition.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

class ShowAlertFinishTask implements Runnable {

    ShowAlertFinishTask(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void run() {
        // Each run replaces the stored reference, so only the latest dialog can be reached through
        // it.
        activity.progressDialog = new AlertFinishDialog();
        FragmentTransaction mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mFragmentTransaction.add(activity.progressDialog, "AlertFinish");
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
