/*
 * Makes the control panel visible; showControls posts this only when the panel is INVISIBLE, so a
 * visible panel is left alone.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowControlsRunnable implements Runnable{
    final VideoCallFragment fragment;

    ShowControlsRunnable(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void run() {
        fragment.controlPanel.setVisibility(View.VISIBLE);
    }
}
