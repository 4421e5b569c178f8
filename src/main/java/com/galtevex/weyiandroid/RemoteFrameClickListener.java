/*
 * Tapping the remote video frame posts a RemoteTapRunnable to the UI thread, which shows the call
 * controls and restarts the timer that hides them.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RemoteFrameClickListener implements View.OnClickListener{
    final VideoCallFragment fragment;

    RemoteFrameClickListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().runOnUiThread(new RemoteTapRunnable(this));
    }
}
