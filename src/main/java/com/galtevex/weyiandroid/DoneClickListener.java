/*
 * On click, tells the owning dialog fragment that a timeout occurred through onTimeout.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class DoneClickListener implements View.OnClickListener
{
	final TextChatDialogFragment owner;
	
	DoneClickListener(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.onTimeout();
	}
}
