/*
 * Hides the activity's progress indicator when the dialog is cancelled; confirm does nothing and
 * leaves the progress as it was.
 */
package com.galtevex.weyiandroid;

class HideErrorCallback implements ConfirmCallback{
	final MainHomeActivity activity;
	HideErrorCallback(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
		activity.hideProgress();		
	}
}
