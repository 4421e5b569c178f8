/*
 * Runnable that adds FLAG_KEEP_SCREEN_ON to the activity's window, keeping the display awake while
 * that window is visible.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

//Keep the screen on
class KeepScreenOnAlternateRunnable implements Runnable {
    final MainHomeActivity activity;

    KeepScreenOnAlternateRunnable(MainHomeActivity activity1) {

        activity = activity1;
    }

    @Override
    public void run() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
