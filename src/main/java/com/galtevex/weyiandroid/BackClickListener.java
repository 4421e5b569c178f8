/*
 * Closes the owning dialog fragment's chat, through closeChat, whenever the attached view is
 * clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final TextChatDialogFragment owner;
	
	BackClickListener(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.closeChat();
    }
}
