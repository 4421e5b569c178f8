/*
 * Runs on the UI thread and scrolls the handler's owning fragment list to the bottom.
 */
package com.galtevex.weyiandroid;

class DelayedDismissTask implements Runnable
{
	final DelayedDismissHandler owner;
	
	DelayedDismissTask(DelayedDismissHandler owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
        owner.owner.scrollToBottom();
	}
}
