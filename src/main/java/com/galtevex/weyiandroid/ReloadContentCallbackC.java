/*
 * On confirm, resets the progress indicator by hiding and then showing it, then cancels the
 * connection's request; cancel does nothing. It requires a bound connection.
 */
package com.galtevex.weyiandroid;

class ReloadContentCallbackC implements ConfirmCallback{
	final MainHomeActivity activity;
	ReloadContentCallbackC(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onConfirm() {
		activity.hideProgress();
		activity.showProgress();
		activity.connection.cancelRequest();
	}

	@Override
	public void onCancel() {
	
	}
}
