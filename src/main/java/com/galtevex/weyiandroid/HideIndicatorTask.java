/*
 * Takes the audio recording view out of the layout with GONE and enables the microphone button
 * again.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideIndicatorTask implements Runnable
{
	final TextChatFragment owner;
	
	HideIndicatorTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.audioRecordView.setVisibility(View.GONE);
	    owner.microphoneButton.setEnabled(true);
    }
}
