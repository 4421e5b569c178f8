/*
 * Hides the chat fragment's arrow panel whenever the view this listener is attached to is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetClickListener implements View.OnClickListener{
	final ChatFragment activity;
	ResetClickListener(ChatFragment activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.hideArrowPanel();
	}
}
