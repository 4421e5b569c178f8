/*
 * Runnable that sets the recording status text and colours it red when the flag is true, otherwise
 * black.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;

class SetTextColorRunnable2 implements Runnable {

	final ChatFragment owner;
	final String text;
	final boolean colored;
	/**
	 * The flag and the text are fixed when the runnable is built, not read when it runs.
	 */
	SetTextColorRunnable2(ChatFragment chatFragment, String msg, boolean red){
		owner = chatFragment;
		text = msg;
		colored = red;
	}
    @Override
    public void run() {
    	owner.audioRecordText.setText(text);
    	if(colored) {
    	    this.owner.audioRecordText.setTextColor(Color.RED);
        }
    	else {
    		this.owner.audioRecordText.setTextColor(Color.BLACK);
    	}

    }
}
