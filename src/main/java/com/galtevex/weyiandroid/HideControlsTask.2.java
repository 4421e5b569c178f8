package com.galtevex.weyiandroid;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so the hiding is posted to the UI thread.
 */
class HideControlsTask extends TimerTask{
    final VideoCallFragment fragment;

    HideControlsTask(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new HideControlsRunnable(this));
    }
}
