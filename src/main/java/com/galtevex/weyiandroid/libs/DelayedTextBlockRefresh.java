/*
 * Deferred task that asks the manager to request one text block from its provider, using the id
 * fixed at construction.
 */
package com.galtevex.weyiandroid.libs;

class DelayedTextBlockRefresh implements Runnable
{
	final MtSessionManager manager;
	final int textBlockId;

	DelayedTextBlockRefresh(MtSessionManager manager, int textBlockId)
	{
		this.manager = manager;
		this.textBlockId = textBlockId;
	}

	@Override
	public void run()
	{
		manager.requestBlockFromProvider(textBlockId);
	}
}
