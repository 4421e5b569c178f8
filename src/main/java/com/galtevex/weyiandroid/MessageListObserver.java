/*
 * DataSetObserver that holds a fragment reference but only forwards onChanged to the base class.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;

class MessageListObserver extends DataSetObserver
{
	final TextChatFragment fragment;

	MessageListObserver(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void onChanged()
	{
		super.onChanged();
	}
}
