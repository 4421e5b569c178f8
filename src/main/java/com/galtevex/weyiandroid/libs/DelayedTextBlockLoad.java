/*
 * Deferred task that asks the manager to fetch data for one text block, whose id is fixed at
 * construction.
 */
package com.galtevex.weyiandroid.libs;

class DelayedTextBlockLoad implements Runnable
{
	final MtSessionManager manager;
	final int textBlockId;

	DelayedTextBlockLoad(MtSessionManager manager, int textBlockId)
	{
		this.manager = manager;
		this.textBlockId = textBlockId;
	}

	@Override
	public void run()
	{
		manager.fetchBlockData(textBlockId);
	}
}
