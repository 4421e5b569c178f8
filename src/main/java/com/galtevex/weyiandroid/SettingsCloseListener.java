/*
 * Ends the settings activity on click, the same as SettingsBackListener. The clicked view is
 * ignored.
 */
package com.galtevex.weyiandroid;

import android.view.View;

// Handles the closure of the Settings activity
class SettingsCloseListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	SettingsCloseListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	@Override
	public void onClick(View v) {
		settingsActivity.finish();
	}
}
