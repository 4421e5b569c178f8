/*
 * Opens the fragment's text dialog whenever the attached view is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SpeakClickListener implements View.OnClickListener{
	
	final ChatFragment activity;
	SpeakClickListener(ChatFragment activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.showTextDialogUi();
	}
	
}
