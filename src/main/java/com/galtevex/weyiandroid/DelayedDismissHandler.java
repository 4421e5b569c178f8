/*
 * On message 0x1300, posts a DelayedDismissTask to the UI thread, which scrolls the fragment's
 * list to the bottom. A fragment without an activity drops the message.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class DelayedDismissHandler extends Handler
{
	final TextChatFragment owner;
	
	DelayedDismissHandler(TextChatFragment owner)
	{
		this.owner=owner;
	}
	
    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0x1300)
        {
            if (owner.getActivity() != null)
            {
                owner.getActivity().runOnUiThread(new DelayedDismissTask(this));
            }
        }
    }
}
