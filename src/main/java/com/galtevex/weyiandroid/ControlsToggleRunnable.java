/*
 * Runs on the UI thread after a control panel tap and calls showControls through the listener's
 * fragment reference.
 */
package com.galtevex.weyiandroid;

class ControlsToggleRunnable implements Runnable{
    final ControlPanelClickListener clickListener;

    ControlsToggleRunnable(ControlPanelClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void run() {
        clickListener.fragment.showControls();
    }
}
