package com.galtevex.weyiandroid;

/**
 * Confirm restarts the task runner behind a reshown progress indicator; cancel is ignored.
 */
class ResumeCallback implements ConfirmCallback {

    ResumeCallback(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void onConfirm() {
        activity.hideProgress();
        activity.showProgress();
        activity.taskRunner.start();
    }

    @Override
    public void onCancel() {
    }
}
