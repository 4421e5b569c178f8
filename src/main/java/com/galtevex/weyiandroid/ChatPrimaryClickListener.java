/*
 * Click handler that asks the chat screen's main activity to show its completed-call dialog,
 * whichever view was clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ChatPrimaryClickListener implements View.OnClickListener
{
	final TextChatFragment2 chatScreen;

	ChatPrimaryClickListener(TextChatFragment2 chatScreenIn)
	{
		chatScreen = chatScreenIn;
	}

	@Override
	public void onClick(View v)
	{
		chatScreen.mainActivity.showCompletedCallDialog();
	}
}
