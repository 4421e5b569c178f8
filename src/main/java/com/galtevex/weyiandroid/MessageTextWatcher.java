package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

import com.galtevex.weyiandroid.model.MessageItem;

/**
 * Mirrors typed text into the session draft and the first list item.
 */
class MessageTextWatcher implements TextWatcher
{
	final TextChatDialogFragment owner;
	
	MessageTextWatcher(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Does nothing without a session and a block.
		if (owner.chatSession != null
				&& owner.chatSession.textBlock != null)
		{
			// Empty text is skipped, so clearing the input keeps the last non-empty block and item
			// text.
			if (s.toString().length() > 0) {
				owner.chatSession.textBlock.clientText = s
						.toString();
				// Item 0 is the one that shows the draft text.
				MessageItem item = (MessageItem) owner.chatAdapter
						.items.get(0);
				if (item != null) {
					item.description = s.toString();
					owner.refreshList();
				}
			}
		}
	}
}
