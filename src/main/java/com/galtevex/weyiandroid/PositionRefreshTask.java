package com.galtevex.weyiandroid;

/**
 * Reapplies owner.scrollPosition to the message list.
 */
class PositionRefreshTask implements Runnable
{
	final TextChatFragment owner;
	
	PositionRefreshTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		// Reads scrollPosition when the task runs, not when it was created.
		owner.messageList.updateSelection(owner.scrollPosition);
    }
}
