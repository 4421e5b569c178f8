/*
 * Adds FLAG_KEEP_SCREEN_ON to the HomeActivity window so the screen stays on while it is shown;
 * ClearKeepAwakeTask removes it.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class SetKeepAwakeTask implements Runnable {

    SetKeepAwakeTask(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void run() {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
