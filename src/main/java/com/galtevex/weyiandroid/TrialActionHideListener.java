package com.galtevex.weyiandroid;

import android.view.View;

// Handles the invocation of the WeChat sharing and also closes the share panel
class TrialActionHideListener implements View.OnClickListener {
	final SettingsTrialPage trialPage;
	TrialActionHideListener(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	@Override
	public void onClick(View v) {
    	// Share through WeChat
    	trialPage.shareWeChat();

    	// Hide the 'Share' panel
     	if(trialPage.shareLayout != null) {
     		trialPage.shareLayout.setVisibility(View.GONE);
     	}
	}
}
