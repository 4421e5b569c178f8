/*
 * UI-thread step of HideControlsDelayTask: sets the control panel INVISIBLE, the state
 * showControls checks before showing the panel again.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HidePanelRunnable implements Runnable{
    final HideControlsDelayTask hideTask;

    HidePanelRunnable(HideControlsDelayTask hideTask) {
        this.hideTask = hideTask;
    }

    @Override
    public void run() {
        hideTask.fragment.controlPanel.setVisibility(View.INVISIBLE);
    }
}
