package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

// This class, when registered with the dialog, consumes the back key so it
// cannot be used to dismiss the dialog
class BackKeyDialogListener implements DialogInterface.OnKeyListener {
	final CallConnectedDialogFragment owner;
	BackKeyDialogListener (CallConnectedDialogFragment frag) {
		owner = frag;
	}
	/**
	 * Returning true consumes both the down and up back events, so the dialog never sees back;
	 * other keys behave as usual.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        return true; // pretend we've processed it 
	    }   
	    else 
	        return false; // pass on to be processed as normal
	}
}
