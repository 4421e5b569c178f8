/*
 * Shows the fragment's shared loading dialog under the tag RunningmanLoader, creating the dialog
 * on first use. A dialog that is already added is left as it is, whether visible or not.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.widgets.LoadingDialog;

class ShowLoaderDialogTask implements Runnable
{
	final TextChatFragment owner;
	
	ShowLoaderDialogTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
	    if (owner.loadingDialog == null)
	    {
	        owner.loadingDialog = new LoadingDialog();
	    }
	    if (owner.loadingDialog == null || !owner.loadingDialog.isAdded() || !owner.loadingDialog.isVisible())
	    {
	        if (owner.loadingDialog == null || !owner.loadingDialog.isAdded())
	        {
	            owner.loadingDialog.show(owner.getActivity().getSupportFragmentManager(), "RunningmanLoader");
	        }
	    }
    }
}
