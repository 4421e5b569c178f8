/*
 * Makes the fragment's control panel invisible, reaching the fragment through the HideControlsTask
 * that created it; INVISIBLE keeps the panel's layout space.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideControlsRunnable implements Runnable{
    final HideControlsTask hideTask;

    HideControlsRunnable(HideControlsTask hideTask) {
        this.hideTask = hideTask;
    }

    @Override
    public void run() {
        hideTask.fragment.controlPanel.setVisibility(View.INVISIBLE);
    }
}
