package com.galtevex.weyiandroid;

/**
 * Restores the button to full opacity and enables it. DisablePButtonRunnable does the reverse.
 */
class EnablePButtonRunnable implements Runnable {
	final ChatFragment owner;
	EnablePButtonRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.pButton.setAlpha(1.0f);
    	owner.pButton.setEnabled(true);
    }
}
