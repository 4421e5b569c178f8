/*
 * On click, asks the owning dialog fragment to hide its options menu through hideOptionsMenu.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SendClickListener implements View.OnClickListener
{
	final TextChatDialogFragment owner;
	
	SendClickListener(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.hideOptionsMenu();
	}
}
