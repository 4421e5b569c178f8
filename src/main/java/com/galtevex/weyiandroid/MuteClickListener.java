/*
 * Click handler for the mute button; it passes the view to onMuteClick, which toggles local media
 * mute while connected.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MuteClickListener implements View.OnClickListener{
    final VideoCallFragment fragment;

    MuteClickListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onMuteClick(view);
    }
}
