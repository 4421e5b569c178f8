package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Shows the provider status button as a Runnable so it can be posted to the thread that owns the
 * view.
 */
class ShowProviderStatusRunnable implements Runnable {
	
	final CallFinishedDialogFragment overlay;

	 ShowProviderStatusRunnable(CallFinishedDialogFragment overlay) {
		 this.overlay = overlay;
	}
	
	@Override
	public void run() {
		this.overlay.providerStatusButton.setVisibility(View.VISIBLE);
	}
	
	

}
