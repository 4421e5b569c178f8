package com.galtevex.weyiandroid;

import android.view.View;

// Handles the closure of the trial settings page
class TrialBackListener implements View.OnClickListener {
	final SettingsTrialPage trialPage;
	TrialBackListener(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	@Override
	public void onClick(View v) {
		// Same behavior as TrialCloseListener.
		trialPage.finish();
	}
}
