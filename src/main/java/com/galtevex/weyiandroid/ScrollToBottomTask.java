/*
 * Selects the last row of the message list, which is the adapter count minus one, and logs that
 * index.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

class ScrollToBottomTask implements Runnable
{
	final TextChatFragment owner;
	
	ScrollToBottomTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.messageList.setSelection(owner.adapter.getCount()-1);
		Log.i("WEYIScroll", String.valueOf(owner.adapter.getCount()-1));
	}
}
