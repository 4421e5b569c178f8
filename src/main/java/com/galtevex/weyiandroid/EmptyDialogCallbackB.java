/*
 * Ignores both confirm and cancel; it is the OK callback for the trial warning in
 * PrerequestCallback.onMessage.
 */
package com.galtevex.weyiandroid;

class EmptyDialogCallbackB implements ConfirmCallback{
	final PrerequestCallback parent;
	EmptyDialogCallbackB(PrerequestCallback parent){
		this.parent = parent;
	}
	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
		
	}
}
