/*
 * Runnable that hides the ChatFragment's audio recording view, with GONE so it takes no layout
 * space, and re-enables the microphone button.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideOverlayAndEnableRunnable implements Runnable {

    final ChatFragment owner;
    HideOverlayAndEnableRunnable(ChatFragment chatFragment) {
    	owner = chatFragment;
    }
    @Override
    public void run() {
    	owner.audioRecordView.setVisibility(View.GONE);
    	owner.microphoneButton.setEnabled(true);
    }
}
