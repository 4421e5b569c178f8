/*
 * On click, focuses the chat input and asks the input method manager to show the soft keyboard for
 * it.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardOnClickListener implements View.OnClickListener
{
	final TextChatFragment owner;
	
	ShowKeyboardOnClickListener(TextChatFragment owner)
	{
		this.owner=owner;
	}
	
    @Override
    public void onClick(View v) {
        // Focus is requested first because showSoftInput serves the view that currently has focus.
        owner.chatInput.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) owner.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(owner.chatInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
