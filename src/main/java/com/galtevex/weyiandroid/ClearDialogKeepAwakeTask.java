/*
 * Clears FLAG_KEEP_SCREEN_ON on the window of the activity that hosts the chat fragment, reached
 * through BackKeyListener4; the fragment must still be attached when this runs.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class ClearDialogKeepAwakeTask implements Runnable {

    ClearDialogKeepAwakeTask(BackKeyListener4 listener) {
        this.listener = listener;
    }

    final BackKeyListener4 listener;

    @Override
    public void run() {
        listener.dialog.getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
