/*
 * On click, asks the owning fragment to open the gallery, passing its galleryButton rather than
 * the clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ButtonClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	ButtonClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.openGallery(owner.galleryButton);
	}
}
