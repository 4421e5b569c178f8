/*
 * On confirm, hides and then shows the home screen's progress indicator and cancels the service
 * connection's pending request; cancel does nothing.
 */
package com.galtevex.weyiandroid;

/**
 * This is callback for HomeActivity
 */
class HomeRetryCallback implements ConfirmCallback {
    final HomeActivity activity;

    HomeRetryCallback(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onConfirm() {
        activity.hideProgress();
        activity.showProgress();
        // connection is the field HomeServiceConnection fills in once the service binds.
        activity.connection.cancelRequest();
    }

    @Override
    public void onCancel() {

    }
}
