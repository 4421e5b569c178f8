/*
 * Makes the trial page's share panel visible when run, and skips the call if shareLayout is null.
 */
package com.galtevex.weyiandroid;

import android.view.View;

// Shows the share panel when run
class TrialShowPanelTask implements Runnable {
	final SettingsTrialPage trialPage;
	TrialShowPanelTask(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	public void run () {
    	if(trialPage.shareLayout != null) {
    	      	trialPage.shareLayout.setVisibility(View.VISIBLE);
    	}
	}
	 
}
