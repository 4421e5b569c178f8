package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Forwards clicks to ChatFragment.showCallDialogUi and ignores the clicked view.
 */
class CopyClickListener implements View.OnClickListener {
	final ChatFragment activity;
	CopyClickListener(ChatFragment activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.showCallDialogUi();
	}

}
