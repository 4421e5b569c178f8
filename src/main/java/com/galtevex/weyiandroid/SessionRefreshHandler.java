package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.widgets.RefreshListener;

class SessionRefreshHandler implements RefreshListener
{
	final TextChatFragment fragment;

	SessionRefreshHandler(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void onRefresh()
	{
		// A pull to refresh loads the older cached blocks and is ignored when no session exists.
		if (fragment.chatSession != null)
			fragment.chatSession.refreshBlocks();
	}
}
