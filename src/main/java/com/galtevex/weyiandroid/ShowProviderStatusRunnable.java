package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Shows the provider status button of a completed-call dialog or of a connecting dialog, as a
 * Runnable so it can be posted to the thread that owns the view. Needs the view to exist;
 * providerStatusButton is null before onCreateView.
 */
class ShowProviderStatusRunnable implements Runnable {
	final CallFinishedDialogFragment overlay;
	final ConnectingDialog owner;

	ShowProviderStatusRunnable(CallFinishedDialogFragment overlay) {
		this.overlay = overlay;
		this.owner = null;
	}

	ShowProviderStatusRunnable(ConnectingDialog dialog) {
		this.overlay = null;
		this.owner = dialog;
	}

	@Override
	public void run() {
		if (overlay != null) {
			overlay.providerStatusButton.setVisibility(View.VISIBLE);
		} else {
			owner.providerStatusButton.setVisibility(View.VISIBLE);
		}
	}
}
