/*
 * Cancel relaunches HomeActivity with a fresh intent and then finishes the current instance, so
 * the old screen leaves the back stack; confirm does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

class RestartActivityCallback implements ConfirmCallback {

    RestartActivityCallback(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
        Intent intent = new Intent(activity, HomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
