package com.galtevex.weyiandroid;

import android.view.WindowManager;

/**
 * Clears keep-screen-on on the dialog's activity window, so the display may sleep again.
 */
class ScreenFlagClearer implements Runnable {

    final DismissTrimListener panel;

    ScreenFlagClearer(DismissTrimListener panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.dialog.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
