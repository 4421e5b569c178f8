/*
 * Mirrors every edit in the chat input into the newest chat row. It sets the last list view's user
 * bubble text, plus the last adapter item's title and audio view text, and then enables or
 * disables the chat screen's buttons.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.model.MessageItem;

class ChatInputWatcher implements TextWatcher
{
	final TextChatFragment2 chatScreen;

	ChatInputWatcher(TextChatFragment2 chatScreenIn)
	{
		chatScreen = chatScreenIn;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// With no last chat view, nothing is mirrored and the buttons keep their current state.
		if (chatScreen.getLastChatView() != null)
		{
			((TextView) chatScreen.getLastChatView().findViewById(R.id.user_bubble_text)).setText(s.toString());

			MessageItem item = chatScreen.chatAdapter.getChatItem(chatScreen.chatAdapter.getCount() - 1);

			//LINK TO TITLE
			item.title = s.toString();

			item.audioView.text = s.toString();
			// Empty input disables the buttons only when the item has no pending entries. For
			// example, clearing the text while one entry is pending leaves the buttons enabled.
			if (s.length() <= 0)
			{
				if (item.pendingItems.size() <= 0)
				{
					chatScreen.disableButtons();
				}
				else
				{
					chatScreen.enableButtons();
				}
			}
			else
			{
				chatScreen.enableButtons();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}
}
