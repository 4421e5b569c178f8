/*
 * Runnable that puts the given message in the recording status text and always colours it red.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;

class ShowErrorTextRunnable2 implements Runnable {

	final ChatFragment owner;
	final String text;
	ShowErrorTextRunnable2(ChatFragment chatFrag, String msg){
		owner = chatFrag;
		text = msg;
	}
    @Override
    public void run() {
    	owner.audioRecordText.setText(text);
    	owner.audioRecordText.setTextColor(Color.RED);
    }
}
