/*
 * Runnable that restores the ChatFragment's microphone button to full opacity and enables it for
 * clicks again.
 */
package com.galtevex.weyiandroid;

class EnableMButtonRunnable implements Runnable {
	final ChatFragment owner;
	EnableMButtonRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.microphoneButton.setAlpha(1.0f);
    	owner.microphoneButton.setEnabled(true);
    }
}
