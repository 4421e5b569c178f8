/*
 * Removes the waiting halo frame from layout with GONE once local media is available;
 * onLocalMediaAdded posts it to the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideHaloFrameRunnable implements Runnable{
    final VideoCallFragment fragment;

    HideHaloFrameRunnable(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void run() {
        fragment.haloFrame.setVisibility(View.GONE);
    }
}
