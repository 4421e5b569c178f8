/*
 * Click handler for the speaker button; it forwards to onSpeakerClick, which while connected
 * toggles whether the first local video track is enabled.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SpeakerClickListener implements View.OnClickListener{
    final VideoCallFragment fragment;

    SpeakerClickListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSpeakerClick(view);
    }
}
