package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Hides the provider status button as a Runnable so it can be posted to the thread that owns the
 * view.
 */
class HideProviderStatusRunnable implements Runnable {
	
	final CallFinishedDialogFragment overlay;

	 HideProviderStatusRunnable(CallFinishedDialogFragment overlay) {
		 this.overlay = overlay;
	}
	
	@Override
	public void run() {
		this.overlay.providerStatusButton.setVisibility(View.GONE);
	}
	
	

}
