/*
 * Consumes the Back key so this language dialog cannot be closed that way; any other key returns
 * false and gets the default handling.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener5 implements DialogInterface.OnKeyListener {
	final LanguageSelectDialog dialog;
	BackKeyListener5(LanguageSelectDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// swallow the back key
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}
}
