/*
 * Removes FLAG_KEEP_SCREEN_ON from the HomeActivity window so the screen may time out again;
 * SetKeepAwakeTask adds the same flag.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class ClearKeepAwakeTask implements Runnable {

    ClearKeepAwakeTask(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void run() {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
