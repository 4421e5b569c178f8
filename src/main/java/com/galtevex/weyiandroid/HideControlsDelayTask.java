/*
 * Timer task that hides the call controls after showControls' delay; it runs on the Timer's
 * background thread, so it posts the view change to the UI thread.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class HideControlsDelayTask extends TimerTask{
    final VideoCallFragment fragment;

    HideControlsDelayTask(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null){
            fragment.getActivity().runOnUiThread(new HidePanelRunnable(this));
        } else {
            // With the fragment detached there is no activity to post to, so the fragment's timer
            // is cancelled instead.
            fragment.hideTimer.cancel();
        }
    }
}
