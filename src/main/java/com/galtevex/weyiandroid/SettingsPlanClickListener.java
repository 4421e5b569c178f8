package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Toast;

// Handles the invocation of the Weibo sharing and also closes the share panel
class SettingsPlanClickListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	SettingsPlanClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	@Override
	public void onClick(View v) {

		// Check to see if the Weibo app is available
        if(settingsActivity.weiboApi.isAppInstalled()) {
        		// Pick the share method based on the API level the Weibo app supports
        		if (settingsActivity.weiboApi.getAppSupportApi() >= 10351) {
        			settingsActivity.shareWeiboMessage();
        		} else {
        			settingsActivity.shareWeiboWebpage();
        		}
        }   else {
           Toast.makeText(settingsActivity, "Error", Toast.LENGTH_SHORT).show();
        }

        // Hide the 'Share' panel
     	if(settingsActivity.shareLayout != null) {
     		settingsActivity.shareLayout.setVisibility(View.GONE);
     	}

	}
}
