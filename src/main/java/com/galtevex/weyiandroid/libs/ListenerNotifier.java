/*
 * Deferred task that reports a session start to the manager's listener, read when the task runs,
 * and skips the call if none is set.
 */
package com.galtevex.weyiandroid.libs;

class ListenerNotifier implements Runnable
{
	final MtSessionManager manager;

	ListenerNotifier(MtSessionManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		if (manager.listener != null)
		{
			manager.listener.onSessionStarted();
		}
	}
}
