package com.galtevex.weyiandroid;

/**
 * Reapplies owner.scrollIndex to the message list.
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
		// Reads scrollIndex when the task runs, not when it was created.
		owner.messageList.updateSelection(owner.scrollIndex);
    }
}
