/*
 * Passes a click straight to the owner's onMuteClick, together with the clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
	final CallConnectedDialogFragment owner;
	OptionClickListener(CallConnectedDialogFragment owner){
		this.owner = owner;
	}	
	@Override
	public void onClick(View v) {
		owner.onMuteClick(v);
	}
}
