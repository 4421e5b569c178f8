package com.galtevex.weyiandroid;

import android.view.View;

// Implements a listener to close the dialog when its close button is tapped
class DialogDismissListener implements View.OnClickListener {
	final SelectLanguageDialog dialog;
	DialogDismissListener(SelectLanguageDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * With the dialog not cancelable, this and a language choice are the only ways to close it.
	 */
	public void onClick(View v) {
		dialog.dismiss();
	}
}
