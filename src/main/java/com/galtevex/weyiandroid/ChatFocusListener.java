/*
 * Collapses the chat screen's options panel when the watched view gains focus. If the panel is
 * open, it clears the open flag, swaps the arrow back to the up icon, and hides both the icon
 * button and icon text layouts.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ChatFocusListener implements View.OnFocusChangeListener
{
	final TextChatFragment2 chatScreen;

	ChatFocusListener(TextChatFragment2 chatScreenIn)
	{
		chatScreen = chatScreenIn;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Losing focus does nothing, so the panel only ever closes on a focus gain.
		if(hasFocus)
		{
			if (chatScreen.isOptionsOpen)
			{
				//CLOSE OPTIONS
				chatScreen.isOptionsOpen = false;
				chatScreen.optionsArrow.setBackgroundResource(R.drawable.ic_up_chat_arrow);
				chatScreen.iconButtonLayout.setVisibility(View.GONE);
				chatScreen.iconTextLayout.setVisibility(View.GONE);
			}
		}
	}
}
