/*
 * Observer for the local preview renderer that only logs, under the tag WEYIRenderer, when the
 * first frame arrives and when frame dimensions change; it changes no state.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

import com.twilio.conversations.VideoRenderer;

class LocalRendererObserver implements VideoRenderer.Observer{
    final VideoCallFragment fragment;

    LocalRendererObserver(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onFirstFrame() {
        Log.i("WEYIRenderer", "Local onFirstFrame");
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {
        // The three values are logged as received, separated by spaces.
        Log.i("WEYIRenderer", "Local onFrameDimensionsChanged " + i + " " + i1 + " " + i2);
    }
}
