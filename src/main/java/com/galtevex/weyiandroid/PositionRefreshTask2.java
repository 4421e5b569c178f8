package com.galtevex.weyiandroid;

/**
 * Reapplies owner.scrollIndex to the message list.
 */
class PositionRefreshTask2 implements Runnable
{
	final TextChatFragment owner;
	
	PositionRefreshTask2(TextChatFragment owner)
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
