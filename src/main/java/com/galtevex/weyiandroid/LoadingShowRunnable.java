/*
 * Makes the video call fragment's control panel visible. It changes a view, so it has to run on
 * the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class LoadingShowRunnable implements Runnable {
	final VideoCallFragment videoCallFragment;
	
	LoadingShowRunnable(VideoCallFragment fragment) {
		this.videoCallFragment = fragment;
	}
	@Override
	public void run() {
		videoCallFragment.controlPanel.setVisibility(View.VISIBLE);
	}
}
