/*
 * Forwards each click on the attached view to the owning fragment's sendTextMessage.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	ActionClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}
	
    @Override
    public void onClick(View v) {
        owner.sendTextMessage();
    }
}
