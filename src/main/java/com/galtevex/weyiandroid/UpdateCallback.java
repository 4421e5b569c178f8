package com.galtevex.weyiandroid;

/**
 * Confirm cancels the request behind a reshown progress indicator; cancel is ignored.
 */
class UpdateCallback implements ConfirmCallback {

    UpdateCallback(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void onConfirm() {
        activity.hideProgress();
        activity.showProgress();
        activity.connection.cancelRequest();
    }

    @Override
    public void onCancel() {
    }
}
