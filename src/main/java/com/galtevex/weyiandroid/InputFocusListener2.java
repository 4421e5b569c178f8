/*
 * When the watched view gains focus while isFromCamera is set, clears the flag, puts the up-arrow
 * icon on the options button and hides both icon layouts. Later focus gains skip this until the
 * flag is set again.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class InputFocusListener2 implements View.OnFocusChangeListener
{
	final TextChatDialogFragment owner;
	
	InputFocusListener2(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && owner.isFromCamera)
		{
			owner.isFromCamera = false;
			owner.optionsArrowButton
					.setBackgroundResource(R.drawable.ic_up_chat_arrow);
			owner.iconButtonLayout.setVisibility(View.GONE);
			owner.iconTextLayout.setVisibility(View.GONE);
		}
    }
}
