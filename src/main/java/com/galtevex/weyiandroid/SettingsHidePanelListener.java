package com.galtevex.weyiandroid;

import android.view.View;

// Hides the share panel when clicked
class SettingsHidePanelListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	SettingsHidePanelListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	@Override
	public void onClick(View v) {
	    // Hide the Sharing panel
	       if(settingsActivity.shareLayout != null) {
	      	 // The null check lets clicks arrive while shareLayout is unset without failing.
	      	 settingsActivity.shareLayout.setVisibility(View.GONE);
	       }
	}
}
