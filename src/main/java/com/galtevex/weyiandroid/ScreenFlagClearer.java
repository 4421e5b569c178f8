/*
 * Clears FLAG_KEEP_SCREEN_ON on the window of the activity that hosts the chat fragment, reached
 * through DismissTrimListener; the fragment must still be attached.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class ScreenFlagClearer implements Runnable {

    ScreenFlagClearer(DismissTrimListener panel) {
        this.panel = panel;
    }

    final DismissTrimListener panel;

    @Override
    public void run() {
        panel.dialog.getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
