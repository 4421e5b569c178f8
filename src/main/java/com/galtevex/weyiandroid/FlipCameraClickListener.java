/*
 * Click handler for the flip camera button; it forwards to onFlipCameraClick, which acts only
 * after a participant has connected.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class FlipCameraClickListener implements View.OnClickListener{
    final VideoCallFragment fragment;

    FlipCameraClickListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onFlipCameraClick(view);
    }
}
