/*
 * Observer for the remote participant's video renderer that only logs first-frame and
 * frame-dimension events under WEYIRenderer, prefixed with Participant to tell them from local
 * ones.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

import com.twilio.conversations.VideoRenderer;

class RemoteRendererObserver implements VideoRenderer.Observer{
    final VideoCallFragment fragment;

    RemoteRendererObserver(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onFirstFrame() {
        Log.i("WEYIRenderer", "Participant onFirstFrame");
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {
        // The three values are logged as received, separated by spaces.
        Log.i("WEYIRenderer", "Participant onFrameDimensionsChanged " + i + " " + i1 + " " + i2);
    }
}
