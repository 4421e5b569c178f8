/*
 * Adds FLAG_KEEP_SCREEN_ON to the given activity's window when run, so the display stays awake
 * while the window is visible.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

//Keep the screen on
class KeepScreenOnRunnable3 implements Runnable {
    final MainHomeActivity activity;

    KeepScreenOnRunnable3(MainHomeActivity activity1) {
        activity = activity1;
    }

    @Override
    public void run() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
