/*
 * Finishes the settings activity when the view it is set on is clicked. The clicked view itself is
 * not used.
 */
package com.galtevex.weyiandroid;

import android.view.View;

// Handles the closure of the Settings activity
class SettingsBackListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	SettingsBackListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	@Override
	public void onClick(View v) {
		settingsActivity.finish();
	}
}
