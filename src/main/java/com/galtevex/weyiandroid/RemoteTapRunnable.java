/*
 * UI-thread step for a tap on the remote video: it calls showControls on the fragment held by the
 * click listener.
 */
package com.galtevex.weyiandroid;

class RemoteTapRunnable implements Runnable{
    final RemoteFrameClickListener clickListener;

    RemoteTapRunnable(RemoteFrameClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void run() {
        clickListener.fragment.showControls();
    }
}
