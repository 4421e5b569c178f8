/*
 * Shows the given text in the recording status label, always in red, as a task run on the UI
 * thread.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;

class SetErrorTextTask implements Runnable
{
	final TextChatFragment owner;
	final String text;
	
	SetErrorTextTask(TextChatFragment owner, String text)
	{
		this.owner=owner;
		this.text=text;
	}

	@Override
	public void run()
	{
	    owner.audioRecordText.setText(text);
        owner.audioRecordText.setTextColor(Color.RED);
    }
}
