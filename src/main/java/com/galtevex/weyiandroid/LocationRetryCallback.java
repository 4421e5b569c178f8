/*
 * On confirm of the location warning, shows progress and sends the language request anyway, as
 * onLocationFallback does without an alert; cancel does nothing.
 */
package com.galtevex.weyiandroid;

class LocationRetryCallback implements ConfirmCallback{
	final PrerequestCallback parent;
	LocationRetryCallback(PrerequestCallback parent){
		this.parent = parent;
	}
	@Override
	public void onConfirm() {
		parent.activity.showProgress();
		parent.activity.interpreterRequest.sendLanguageForService();
	}

	@Override
	public void onCancel() {
		
	}
}
