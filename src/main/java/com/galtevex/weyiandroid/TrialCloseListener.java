package com.galtevex.weyiandroid;

import android.view.View;

// Handles the closure of the trial settings page
class TrialCloseListener implements View.OnClickListener {
	final SettingsTrialPage trialPage;
	TrialCloseListener(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	@Override
	public void onClick(View v) {
		// Same behavior as TrialBackListener.
		trialPage.finish();
	}
}
