/*
 * On click, asks the owning fragment to show its recording hint through showRecordingHint.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	ConfirmClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.showRecordingHint();
	}
}
