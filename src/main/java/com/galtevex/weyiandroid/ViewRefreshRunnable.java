/*
 * Runs on the UI thread through refreshView to make the reconnect button usable: it sets the
 * localized text, full opacity and the shared click listener. Nothing happens once the view is
 * gone or the fragment has detached.
 */
package com.galtevex.weyiandroid;

import android.widget.Button;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ViewRefreshRunnable implements Runnable {
	final CallFinishedDialogFragment fragment;
	ViewRefreshRunnable(CallFinishedDialogFragment instance) {
		this.fragment = instance;
	}
	@Override
	public void run() {
		// getView returns null after the view is destroyed, so the cached rootView is replaced
		// before it is checked.
		fragment.rootView = fragment.getView();
		if (fragment.rootView != null && fragment.getActivity() != null && fragment.isAdded()) {
			Button reconnectButton = (Button) fragment.rootView.findViewById(R.id.reconnect_button);
			reconnectButton.setText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.call_finish_Page_4)));
			
			if (reconnectButton != null) {
				reconnectButton.setAlpha(1.0f);
				reconnectButton.setOnClickListener(fragment.clickListener);
			}
		}
	}
}
