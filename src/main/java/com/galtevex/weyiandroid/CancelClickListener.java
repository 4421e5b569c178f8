/*
 * Hides the owning fragment's recording view, through hideRecordingView, whenever the attached
 * view is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	CancelClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.hideRecordingView();
	}
}
