/*
 * Asks the fragment's session manager to switch languages on each click of the attached view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SwapClickListener implements View.OnClickListener {
	final ChatFragment activity;
	SwapClickListener(ChatFragment activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.sessionManager.switchLanguage();
	}

}
