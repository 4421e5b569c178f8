/*
 * When the input gains focus while isPaused is set, clears isPaused, resets the options arrow icon
 * and hides both icon layouts; losing focus changes nothing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class InputFocusListener implements View.OnFocusChangeListener
{
	final TextChatFragment fragment;

	InputFocusListener(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void onFocusChange(View view, boolean b)
	{
		if (b && fragment.isPaused)
		{
			fragment.isPaused = false;
			fragment.optionsArrowButton.setBackgroundResource(R.drawable.ic_up_chat_arrow);
			fragment.iconButtonLayout.setVisibility(View.GONE);
			fragment.iconTextLayout.setVisibility(View.GONE);
		}
	}
}
