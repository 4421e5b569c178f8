/*
 * Handles the three choices of the trial dialog. Continue opens the request window with the loaded
 * languages, the same way PrerequestCallback.onSituationsLoaded does. Register overwrites the
 * stored customer with an empty one, starts SigninActivity and finishes the home activity. Cancel
 * does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;

class RequestFragmentCallback implements TrialActionListener{
	final PrerequestCallback parent;
	RequestFragmentCallback(PrerequestCallback parent){
		this.parent = parent;
	}
	@Override
	public void onContinue() {
		JSONArray callers = parent.activity.interpreterRequest.languages;
		JSONArray situations = parent.activity.interpreterRequest.situations;
		FileLogger.getInstance().log("Content: " + callers.toString() + situations.toString(),
				'i', "Lingo-HomeActivity...", false);
		// A window is added only if none exists or the current one is not visible, so a repeated
		// continue does not stack request fragments.
		if (parent.activity.dialogWindow == null || !parent.activity.dialogWindow.isVisible()) {
			parent.activity.dialogWindow = new DialogWindowFragment();
			parent.activity.dialogWindow.requestContent = callers;
			FragmentTransaction ft = parent.activity.getSupportFragmentManager()
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(parent.activity.dialogWindow, "RequestFragment");
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onRegister() {
		CustomerPrefs prefs = new CustomerPrefs(parent.activity.appContext);
		//remove credentials from prefs store
		try{
			prefs.saveCustomer(prefs.createEmptyCustomer());
		}catch(Exception e){
			parent.activity.logError(e,null,false,false);
		}
		Intent intent = new Intent(parent.activity,SigninActivity.class);
		parent.activity.startActivity(intent);
		parent.activity.finish();
	}
	@Override
	public void onCancel() {
		
	}
}
