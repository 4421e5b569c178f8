/*
 * Restores the microphone button to full opacity and enables it for input again.
 */
package com.galtevex.weyiandroid;

class EnableRightButtonTask implements Runnable
{
	final TextChatFragment owner;
	
	EnableRightButtonTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.microphoneButton.setAlpha(1.0f);
		owner.microphoneButton.setEnabled(true);
	}
}
