/*
 * Runnable that restores the ChatFragment's camera and gallery buttons to full opacity and enables
 * both for clicks again.
 */
package com.galtevex.weyiandroid;

class EnablePButtonRunnable implements Runnable {
	final ChatFragment owner;
	EnablePButtonRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.cameraButton.setAlpha(1.0f);
    	owner.cameraButton.setEnabled(true);
    	owner.galleryButton.setAlpha(1.0f);
    	owner.galleryButton.setEnabled(true);
    }
}
