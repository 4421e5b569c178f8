package com.galtevex.weyiandroid;

/**
 * Swaps the chat session's languages (the swap button's action) if one exists; with a null
 * session it does nothing.
 */
class CloseChatPanelTask implements Runnable
{
	final TextChatFragment owner;
	
	CloseChatPanelTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		if (owner.chatSession != null)
        {
            owner.chatSession.swapLanguages();
        }
	}
}
