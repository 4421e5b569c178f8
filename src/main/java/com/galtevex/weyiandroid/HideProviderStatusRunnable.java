package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Hides the provider status button of a completed-call dialog or of a connecting dialog, as a
 * Runnable so it can be posted to the thread that owns the view. Needs the view to exist;
 * providerStatusButton is null before onCreateView.
 */
class HideProviderStatusRunnable implements Runnable {
	final CallFinishedDialogFragment overlay;
	final ConnectingDialog owner;

	HideProviderStatusRunnable(CallFinishedDialogFragment overlay) {
		this.overlay = overlay;
		this.owner = null;
	}

	HideProviderStatusRunnable(ConnectingDialog dialog) {
		this.overlay = null;
		this.owner = dialog;
	}

	@Override
	public void run() {
		if (overlay != null) {
			overlay.providerStatusButton.setVisibility(View.GONE);
		} else {
			owner.providerStatusButton.setVisibility(View.GONE);
		}
	}
}
