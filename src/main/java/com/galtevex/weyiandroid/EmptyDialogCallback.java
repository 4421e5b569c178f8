/*
 * Ignores both confirm and cancel; it is the OK callback for the network-issue warning from
 * PrerequestCallback.onForceUpdate.
 */
package com.galtevex.weyiandroid;

class EmptyDialogCallback implements ConfirmCallback{
	final PrerequestCallback parent;
	EmptyDialogCallback(PrerequestCallback parent){
		this.parent=parent;
	}
	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
		
	}
}
