package com.galtevex.weyiandroid;

import android.view.View;

// Hides the share panel when clicked
class TrialHidePanelListener implements View.OnClickListener {
	final SettingsTrialPage trialPage;
	TrialHidePanelListener(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	@Override
	public void onClick(View v) {
	    // Hide the Sharing panel
	       if(trialPage.shareLayout != null) {
	      	 trialPage.shareLayout.setVisibility(View.GONE);
	       }
	}
}
