/*
 * Tells the owning fragment's list adapter that its data changed, so the list redraws its rows.
 */
package com.galtevex.weyiandroid;

class NotifyDataChangedTask implements Runnable
{
	final TextChatFragment owner;
	
	NotifyDataChangedTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.adapter.notifyDataSetChanged();
	}
}
