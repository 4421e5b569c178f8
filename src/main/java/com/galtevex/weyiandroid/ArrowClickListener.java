/*
 * Routes clicks to the owning fragment's onArrowClick and passes along the clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ArrowClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	ArrowClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.onArrowClick(v);
	}
}
