/*
 * Sets the recording status label's text and colours it red when error is true, black otherwise.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;

class SetTextColorTask implements Runnable
{
	final TextChatFragment owner;
	final String text;
	/**
	 * Only the colour depends on this flag. The text is set the same way in both cases.
	 */
	final boolean error;
	
	SetTextColorTask(TextChatFragment owner, String text, boolean error)
	{
		this.owner=owner;
		this.text=text;
		this.error=error;
	}

	@Override
	public void run()
	{
        owner.audioRecordText.setText(text);
        if (error)
        {
            owner.audioRecordText.setTextColor(Color.RED);
        }
        else
        {
            owner.audioRecordText.setTextColor(Color.BLACK);
        }
    }
}
