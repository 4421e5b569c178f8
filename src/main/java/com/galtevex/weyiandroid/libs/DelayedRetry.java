/*
 * Deferred task that re-fetches the owning callback's block through that callback's manager.
 */
package com.galtevex.weyiandroid.libs;

class DelayedRetry implements Runnable
{
	final OnlyImageCallback owner;

	DelayedRetry(OnlyImageCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.manager.fetchBlockData(owner.blockId);
	}
}
