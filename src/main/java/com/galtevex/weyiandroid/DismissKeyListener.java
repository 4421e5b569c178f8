/*
 * Closes the tutorial dialog on the back key and returns true so that the key is consumed. Any
 * other key returns false and keeps its default handling.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements DialogInterface.OnKeyListener {
	final TutorialDialogFragment fragmentInstance;
	DismissKeyListener(TutorialDialogFragment instance) {
		this.fragmentInstance = instance;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragmentInstance.dismissAllowingStateLoss();
			returnValue = true;
		}
		return returnValue;
	}
}
