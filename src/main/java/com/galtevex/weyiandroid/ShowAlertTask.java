/*
 * Shows a text in the fragment's loading dialog, creating the dialog on first use. It then
 * schedules message 0x1300 on the fragment's uiHandler for 2000 ms later.
 */
package com.galtevex.weyiandroid;

import android.os.Message;
import android.widget.TextView;

import com.galtevex.weyiandroid.widgets.LoadingDialog;

class ShowAlertTask implements Runnable
{
	final TextChatFragment owner;
	final String text;

	ShowAlertTask(TextChatFragment owner, String text)
	{
		this.owner=owner;
		this.text=text;
	}

	@Override
	public void run()
	{
	    // The same loadingDialog field is used by the loader task, so one instance carries both
	    // the loader and this alert text.
	    if (owner.loadingDialog == null)
	    {
	        owner.loadingDialog = new LoadingDialog();
	    }
	    // An added dialog, visible or not, only has its message text replaced and is not shown
	    // again.
	    if (owner.loadingDialog != null && owner.loadingDialog.isAdded() && owner.loadingDialog.isVisible())
	    {
	        owner.loadingDialog.messageText.setText(text);
	        owner.uiHandler.sendMessageDelayed(Message.obtain(owner.uiHandler, 0x1300), 2000);
	    }
	    else if (owner.loadingDialog != null && owner.loadingDialog.isAdded())
	    {
	        owner.loadingDialog.messageText.setText(text);
	        owner.uiHandler.sendMessageDelayed(Message.obtain(owner.uiHandler, 0x1300), 2000);
	    }
	    else
	    {
	        // A dialog not yet shown has no view; LoadingDialog adopts a message view made here.
	        if (owner.loadingDialog.messageText == null)
	            owner.loadingDialog.messageText = new TextView(owner.getActivity());
	        owner.loadingDialog.messageText.setText(text);
	        // The tag AlertFinish names this dialog in the fragment manager.
	        owner.loadingDialog.show(owner.getActivity().getSupportFragmentManager(), "AlertFinish");
	        owner.uiHandler.sendMessageDelayed(Message.obtain(owner.uiHandler, 0x1300), 2000);
	    }
	}
}
