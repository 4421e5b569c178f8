/*
 * Ignores both confirm and cancel; it is the OK callback for the load-error warning in
 * PrerequestCallback.onLoadError.
 */
package com.galtevex.weyiandroid;

class EmptyDialogCallbackC implements ConfirmCallback{
	final PrerequestCallback parent;
	EmptyDialogCallbackC(PrerequestCallback parent){
		this.parent = parent;
	}
	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
		
	}
}
