package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Toast;

// Handles the invocation of the Weibo sharing and also closes the share panel
class TrialPlanClickListener implements View.OnClickListener {
	final SettingsTrialPage trialPage;
	TrialPlanClickListener(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	@Override
	public void onClick(View v) {

		// Check to see if the Weibo app is available
        if(trialPage.weiboApi.isAppInstalled()) {
        		// Pick the share method based on the API level the Weibo app supports
        		if (trialPage.weiboApi.getAppSupportApi() >= 10351) {
        			trialPage.shareWeibo();
        		} else {
        			trialPage.shareWeiboText();
        		}
        }   else {
           Toast.makeText(trialPage, "Error", Toast.LENGTH_SHORT).show();
        }

        // Hide the 'Share' panel
     	if(trialPage.shareLayout != null) {
     		trialPage.shareLayout.setVisibility(View.GONE);
     	}

	}
}
