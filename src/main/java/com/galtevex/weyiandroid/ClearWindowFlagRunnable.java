/*
 * Clears the keep-screen-on flag on the window of the activity hosting the listener's chat
 * fragment; it is meant to run on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class ClearWindowFlagRunnable implements Runnable {
    final HistoryBackKeyListener owner;

    ClearWindowFlagRunnable(HistoryBackKeyListener listener) {
        owner = listener;
    }

    public void run() {
        owner.owner.getActivity().getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
