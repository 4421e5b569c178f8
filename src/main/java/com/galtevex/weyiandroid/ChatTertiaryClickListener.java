/*
 * Click handler that asks the chat screen's main activity to show the call dialog through its
 * idle-checking method, regardless of the view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ChatTertiaryClickListener implements View.OnClickListener
{
	final TextChatFragment2 chatScreen;

	ChatTertiaryClickListener(TextChatFragment2 chatScreenIn)
	{
		chatScreen = chatScreenIn;
	}

	@Override
	public void onClick(View v)
	{
		chatScreen.mainActivity.showCallDialogIfIdle();
	}
}
