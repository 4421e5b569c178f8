/*
 * On click, asks the owning fragment to open the camera, passing its cameraButton rather than the
 * clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MessageClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	MessageClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.openCamera(owner.cameraButton);
	}
}
