/*
 * Routes clicks from the completed-call dialog's three buttons to the host's OverlayListener. Each
 * case acts only when a listener is attached, so clicks after onDetach do nothing. Reconnect and
 * done also dismiss the dialog with dismissAllowingStateLoss. Ids of any other view are ignored.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class CallButtonsClickListener implements View.OnClickListener {
	final CallFinishedDialogFragment fragment;
	
	CallButtonsClickListener(CallFinishedDialogFragment instance) {
		this.fragment = instance;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.close_button):
			if (fragment.listener != null) {
				fragment.listener.onRetry();
			}
			break;
		case(R.id.reconnect_button):
			if (fragment.listener != null) {
				fragment.listener.onShow();
				fragment.dismissAllowingStateLoss();
			}
			break;
		case (R.id.done_button):
			if (fragment.listener != null) {
				fragment.listener.onHide();
				fragment.dismissAllowingStateLoss();
			}
			break;
		default:
			break;
		}
	}
}
