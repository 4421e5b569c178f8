/*
 * Confirm callback whose cancel branch starts SplashActivity and finishes the current activity so
 * it leaves the back stack; onConfirm does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

//Handle redirection to the Splash screen
class SplashRedirectListener implements ConfirmCallback {
    final MainHomeActivity activity;

    SplashRedirectListener(MainHomeActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        Intent splashIntent = new Intent(activity, SplashActivity.class);
        activity.startActivity(splashIntent);
        activity.finish();
    }
}
