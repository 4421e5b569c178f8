/*
 * Dismisses the fragment's loading dialog, allowing state loss, only when it exists, is added and
 * is visible. Otherwise it does nothing.
 */
package com.galtevex.weyiandroid;

class DismissDialogTask implements Runnable
{
	final TextChatFragment owner;

	DismissDialogTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
	    if (owner.loadingDialog != null && owner.loadingDialog.isVisible() && owner.loadingDialog.isAdded())
	    {
	        owner.loadingDialog.dismissAllowingStateLoss();
	    }
	}
}
