/*
 * Runnable that dims the ChatFragment's camera and gallery buttons to half opacity and disables
 * both, so neither responds to clicks.
 */
package com.galtevex.weyiandroid;

class DisablePButtonRunnable implements Runnable {
	final ChatFragment owner;
	DisablePButtonRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
        owner.cameraButton.setAlpha(0.5f);
    	owner.cameraButton.setEnabled(false);
        owner.galleryButton.setAlpha(0.5f);
    	owner.galleryButton.setEnabled(false);
    }
}
