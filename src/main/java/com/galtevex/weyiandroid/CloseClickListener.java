/*
 * On click, reports a rejected request to the owning dialog fragment through onRequestRejected.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final TextChatDialogFragment owner;
	
	CloseClickListener(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.onRequestRejected();
	}
}
