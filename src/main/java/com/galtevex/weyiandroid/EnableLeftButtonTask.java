/*
 * Restores the options arrow button to full opacity and enables it for input again.
 */
package com.galtevex.weyiandroid;

class EnableLeftButtonTask implements Runnable
{
	final TextChatFragment owner;
	
	EnableLeftButtonTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.optionsArrowButton.setAlpha(1.0f);
		owner.optionsArrowButton.setEnabled(true);
    }
}
