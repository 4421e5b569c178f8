/*
 * Callback for the network-warning dialog; confirm and cancel both close the chat.
 */
package com.galtevex.weyiandroid;

class RetryDialogListener implements ConfirmCallback {
	final ChatCallbackHandler2 callbackHandler;
	
	RetryDialogListener(ChatCallbackHandler2 callbackHandler) {
		this.callbackHandler =  callbackHandler;
	}

	@Override
	public void onConfirm() {
		callbackHandler.fragment.closeChat();
	}

	@Override
	public void onCancel() {
		callbackHandler.fragment.closeChat();
	}
}
