/*
 * Posted to the UI thread when a participant connects, and asks the fragment to show its call
 * controls.
 */
package com.galtevex.weyiandroid;

class ConnectedControlsRunnable implements Runnable{
    final VideoCallFragment fragment;

    ConnectedControlsRunnable(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void run() {
        fragment.showControls();
    }
}
