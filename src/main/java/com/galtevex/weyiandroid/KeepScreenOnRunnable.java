/*
 * When run, adds FLAG_KEEP_SCREEN_ON to the given activity's window, so the display stays awake
 * while that window is shown, until the flag is cleared.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.view.WindowManager;

// keeps the screen on
class KeepScreenOnRunnable implements Runnable {

    final Activity activity;

    KeepScreenOnRunnable(Activity homeActivity) {
        activity = homeActivity;
    }

    public void run() {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
