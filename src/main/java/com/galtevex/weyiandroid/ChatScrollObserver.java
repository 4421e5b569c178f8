/*
 * Scrolls the chat list toward its end whenever the adapter reports a change, by selecting the
 * position equal to the adapter's item count.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;

class ChatScrollObserver extends DataSetObserver
{
	final TextChatFragment2 chatScreen;

	ChatScrollObserver(TextChatFragment2 callScreenIn)
	{
		chatScreen = callScreenIn;
	}

	@Override
	public void onChanged()
	{
		super.onChanged();
		chatScreen.chatListView.setSelection(chatScreen.chatAdapter.getCount());
	}
}
