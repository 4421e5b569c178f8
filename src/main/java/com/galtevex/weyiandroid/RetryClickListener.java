/*
 * On click, asks the owning fragment to hide its options arrow through hideOptionsArrow.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RetryClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	RetryClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v) {
	    owner.hideOptionsArrow();
	}
}
