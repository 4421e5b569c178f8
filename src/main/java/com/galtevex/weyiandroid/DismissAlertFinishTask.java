/*
 * Closes the dialog that ShowAlertFinishTask stored in progressDialog, but only when it exists and
 * is visible. It allows state loss, so the dismiss works after state is saved.
 */
package com.galtevex.weyiandroid;

class DismissAlertFinishTask implements Runnable {

    DismissAlertFinishTask(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isVisible()) {
            activity.progressDialog.dismissAllowingStateLoss();
        }
    }
}
