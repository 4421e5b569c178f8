/*
 * Forwards every click on its view, with that view, to the hang-up handler of the call-connected
 * dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ViewClickDelegate implements View.OnClickListener {

	final CallConnectedDialogFragment target;
	
	ViewClickDelegate (CallConnectedDialogFragment invoker) {
		this.target = invoker;
	}
	
	@Override
	public void onClick(View v) {
		this.target.onHangUpClick(v);
	}
}
