/*
 * Runnable that dims the ChatFragment's microphone button to half opacity and disables it against
 * clicks.
 */
package com.galtevex.weyiandroid;

class DisableMButtonRunnable implements Runnable {
	final ChatFragment owner;
	DisableMButtonRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.microphoneButton.setAlpha(0.5f);
    	owner.microphoneButton.setEnabled(false);
    }
}
