/*
 * Runnable that sets the internetIssueButton of the given CallFinishedDialogFragment to GONE when
 * run.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideOverlayRunnable implements Runnable {

	final CallFinishedDialogFragment overlay;

	 HideOverlayRunnable(CallFinishedDialogFragment overlay) {
		 this.overlay = overlay;
	}
	
	@Override
	public void run() {
		this.overlay.internetIssueButton.setVisibility(View.GONE);
	}
	
	

}
