/*
 * Makes the settings share panel visible when run. It does nothing while shareLayout is null, so
 * running it early is harmless.
 */
package com.galtevex.weyiandroid;

import android.view.View;

// Shows the share panel when run
class SettingsShowPanelTask implements Runnable {
	final SettingsActivity settingsActivity;
	SettingsShowPanelTask(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	public void run () {
    	if(settingsActivity.shareLayout != null) {
    	      	settingsActivity.shareLayout.setVisibility(View.VISIBLE);
    	}
	}
	 
}
