/*
 * Runnable that sets the audio recording view to GONE, freeing its layout space, and enables the
 * ChatFragment's microphone button again.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideOverlayAndEnableRunnableAlt implements Runnable {
	final ChatFragment owner;
	HideOverlayAndEnableRunnableAlt(ChatFragment chatFragment) {
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.audioRecordView.setVisibility(View.GONE);
    	owner.microphoneButton.setEnabled(true);
    }
}
