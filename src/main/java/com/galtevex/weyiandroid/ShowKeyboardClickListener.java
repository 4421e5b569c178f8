/*
 * Click listener that focuses the chat input and asks the input method manager to show the soft
 * keyboard for it.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardClickListener implements View.OnClickListener {
	final ChatFragment owner;
	ShowKeyboardClickListener(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void onClick(View p) {
    	owner.chatInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) owner.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as implicit rather than user-forced; focus is requested
        // first so the keyboard attaches to chatInput.
        imm.showSoftInput(owner.chatInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
