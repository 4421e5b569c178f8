/*
 * Ignores both confirm and cancel of the dialog it is given to, so nothing further happens once it
 * closes.
 */
package com.galtevex.weyiandroid;

class EmptyDialogCallbackE implements ConfirmCallback{
	final MainHomeActivity activity;
	EmptyDialogCallbackE(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
	
	}
}
