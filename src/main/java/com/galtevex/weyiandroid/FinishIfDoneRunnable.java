/*
 * Closes the alert activity when the network check passes or OK was clicked; otherwise it calls
 * the activity's scheduleDismiss.
 */
package com.galtevex.weyiandroid;

class FinishIfDoneRunnable implements Runnable {
    final AlertDialogActivity activity;

    FinishIfDoneRunnable(AlertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // checkNetworkConnectivity is evaluated first, so it runs even when okClicked is already
        // true.
        if (activity.checkNetworkConnectivity() || activity.okClicked) {
            activity.finish();
        } else {
            activity.scheduleDismiss();
        }
    }
}
