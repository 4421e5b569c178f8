/*
 * On confirm, closes the activity's option dialog if there is one, shows progress and cancels the
 * connection's pending request; cancel does nothing.
 */
package com.galtevex.weyiandroid;

class DismissLoaderCallback implements ConfirmCallback{
	final MainHomeActivity activity;
	DismissLoaderCallback(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onConfirm() {
		if(activity.optionDialog != null) activity.optionDialog.dismissAllowingStateLoss();
		activity.showProgress();
    	// activity.connection is set by MainServiceConnection, so this needs the service to be
    	// bound first.
    	activity.connection.cancelRequest();
	}

	@Override
	public void onCancel() {
	
	}
}
