package com.galtevex.weyiandroid;

import android.view.WindowManager;

// keeps the screen on
class KeepScreenOnRunnable implements Runnable {

    final HomeActivity activity;

    KeepScreenOnRunnable(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    /**
     * The flag stays on this window until it is cleared. Window changes belong on the UI thread,
     * so this is meant to be posted there.
     */
    public void run() {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
