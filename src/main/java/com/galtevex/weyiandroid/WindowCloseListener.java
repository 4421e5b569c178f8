/*
 * Closes the pro-task window dialog on click, allowing state loss so the close still works after
 * the host's state was saved.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class WindowCloseListener implements View.OnClickListener {

	final ProTaskWindowFragment owner;
	
	WindowCloseListener(ProTaskWindowFragment recipient) {
		this.owner = recipient;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.dismissAllowingStateLoss();
	}

}
