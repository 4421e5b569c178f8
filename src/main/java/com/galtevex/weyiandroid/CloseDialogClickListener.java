/*
 * Closes the language dialog from its close button, using dismissAllowingStateLoss so the dismiss
 * does not throw after the host has saved its state.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
	final LanguageSelectDialog dialog;
	CloseDialogClickListener(LanguageSelectDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismissAllowingStateLoss();
	}
}
