package com.galtevex.weyiandroid;

import android.view.View;

// Handles the invocation of the WeChat sharing and also closes the share panel
class SettingsActionHideListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	SettingsActionHideListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	@Override
	public void onClick(View v) {
    	// Share through WeChat
    	settingsActivity.shareWeChatWebpage();

    	// Hide the 'Share' panel
     	if(settingsActivity.shareLayout != null) {
     		settingsActivity.shareLayout.setVisibility(View.GONE);
     	}
	}
}
