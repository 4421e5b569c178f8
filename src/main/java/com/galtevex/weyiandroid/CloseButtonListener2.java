/*
 * Closes the web dialog when its close button is clicked, using dismissAllowingStateLoss. Clicks
 * from any other view id are ignored.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

//Click listener for the close button of the web dialog
class CloseButtonListener2 implements View.OnClickListener {
	final WebDialogFragment webDialogFragment;
	
	CloseButtonListener2(WebDialogFragment fragmentInstance) {
		this.webDialogFragment = fragmentInstance;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.webview_dialog_close_btn):
			webDialogFragment.dismissAllowingStateLoss();
			break;
		default:
			break;
		}
	}
}
