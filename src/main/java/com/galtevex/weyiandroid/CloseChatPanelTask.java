package com.galtevex.weyiandroid;

/**
 * Closes the chat session if one exists; with a null session it does nothing.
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
