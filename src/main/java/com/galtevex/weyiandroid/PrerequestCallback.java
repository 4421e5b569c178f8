/*
 * Drives the home screen's startup as a chain of StartupCallback events from interpreterRequest.
 * The order is version check, then the trial request when isTrial is set, then location, then
 * loading languages and situations. Each success starts the next request. Each failure hides
 * progress and shows a warning dialog, and that dialog's callback decides what happens next:
 * nothing, a retry, an update prompt, or a return home after logout. The last step opens
 * DialogWindowFragment with the loaded languages; for trial users this is gated by how many tries
 * they have left.
 */
package com.galtevex.weyiandroid;

import android.location.Location;
import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.StartupCallback;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONArray;

class PrerequestCallback implements StartupCallback{
	final MainHomeActivity activity;
		PrerequestCallback(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onVersionOk() {
		// continue as normal
		if (activity.isTrial) {
			// Trial users request a trial first; onTrialReady then goes on to location, the step
			// that non-trial users take straight away.
			activity.interpreterRequest.requestTrial();
		} else {
			activity.interpreterRequest.requestLocation();
		}
		FileLogger.getInstance().log("Prerequest: VERSION READY",
				'i', "Lingo-HomeActivity...", false);
	}

	@Override
	public void onForceUpdate(String version, String date) {
		// stop now and alert user
		activity.hideProgress();
		// A non-empty version is a required update and gets ForceUpdateCallback; an empty one is
		// shown as a network problem. version must not be null.
		if(!version.equalsIgnoreCase("")){
			FileLogger.getInstance().log("Prerequest: VERSION NOT READY " + version + date,
					'i', "Lingo-HomeActivity...", false);
			activity.showOkDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
					R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
					R.string.force_update)),new ForceUpdateCallback(this));
		}
		else{
			activity.showOkDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
					R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
					R.string.network_issue_alert)),new EmptyDialogCallback(this));
		}		
	}

	@Override
	public void onTrialReady() {
		activity.interpreterRequest.requestLocation();
		FileLogger.getInstance().log("Prerequest: TRIAL READY",
				'i', "Lingo-HomeActivity...", false);		
	}

	@Override
	public void onMessage(String message) {
		// stop now, unable to complete trial
		FileLogger.getInstance().log("Prerequest: TRIAL Not Ready: " + message,
				'i', "Lingo-HomeActivity...", false);	
		activity.hideProgress();
		activity.showOkDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.request_warning_body)),new EmptyDialogCallbackB(this));
	}

	@Override
	public void onLocationReceived(Location loc) {
		// loc must be non-null because toString is called on it.
		FileLogger.getInstance().log("Prerequest: " + loc.toString(),
				'i', "Lingo-HomeActivity...", false);
		activity.interpreterRequest.sendLanguageForService();
	}

	@Override
	public void onLocationFallback(boolean shouldAlert) {
		// With shouldAlert set, the user may retry through LocationRetryCallback; otherwise setup
		// goes straight to the language request without a location.
		if (shouldAlert) {
			FileLogger.getInstance().log("Prerequest: Not Ready",
					'i', "Lingo-HomeActivity...", false);
			activity.hideProgress();
			activity.showOkCancelDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
					R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
					R.string.location_warning_body)),new LocationRetryCallback(this));
		} else {
			activity.interpreterRequest.sendLanguageForService();
		}
	}

	@Override
	public void onSituationsLoaded() {
		// check load results
		activity.hideProgress();
		if (activity.isTrial) {
			// The allowed count decides the path. Above 15 opens the request window directly. From
			// 1 to 15 a trial dialog shows the count, so 3 gives try_left, 3, try_chance. At 0 or
			// below it shows try_no.
			activity.trialState = activity.settings.getAllowedTrialCount();
			if (activity.trialState > 15) {
				// languages and situations must be loaded by now; both are logged with toString,
				// which throws if either is null.
				JSONArray callers = activity.interpreterRequest.languages;
				JSONArray situations = activity.interpreterRequest.situations;
				FileLogger.getInstance().log("Content: " + callers.toString() + situations.toString(),
						'i', "Lingo-HomeActivity...", false);
				// A new window is added only when none exists or the current one is hidden, so
				// repeated loads do not stack windows; commitAllowingStateLoss lets this run after
				// state is saved.
				if (activity.dialogWindow == null || !activity.dialogWindow.isVisible()) {
					activity.dialogWindow = new DialogWindowFragment();
					activity.dialogWindow.requestContent = callers;
					FragmentTransaction ft = activity.getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.add(activity.dialogWindow, "RequestFragment");
					ft.commitAllowingStateLoss();
				}
			}
			else{
				String message;
				if(activity.trialState > 0){
					message = UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
							R.string.try_left)) + " " + activity.trialState + " " +UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
									R.string.try_chance));
				}
				else{
					message = UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
							R.string.try_no));
				}
				
				// The trial dialog's choices (continue, register or cancel) go to
				// RequestFragmentCallback.
				activity.showTrialDialog(message, new RequestFragmentCallback(this));
			}
		} else {
			JSONArray callers = activity.interpreterRequest.languages;
			JSONArray situations = activity.interpreterRequest.situations;
			FileLogger.getInstance().log("Content: " + callers.toString() + situations.toString(),
					'i', "Lingo-HomeActivity...", false);
			if (activity.dialogWindow == null || !activity.dialogWindow.isVisible()) {
				activity.dialogWindow = new DialogWindowFragment();
				activity.dialogWindow.requestContent = callers;
				FragmentTransaction ft = activity.getSupportFragmentManager()
						.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.add(activity.dialogWindow, "RequestFragment");
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onLoadError(String message) {
		// stop now app error
		FileLogger.getInstance().log("Content: Content Not Ready",
				'i', "Lingo-HomeActivity...", false);
		activity.hideProgress();
		activity.showOkDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.request_warning_body)),new EmptyDialogCallbackC(this));
	}

	@Override
	public void onNoLanguages() {
		// stop now, nothing to do
		activity.hideProgress();
		activity.showOkDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.lan_issue)),new EmptyDialogCallbackD(this));
	
	}

	@Override
	public void onReauthenticate() {
		// stop now, need to reacquire token
		activity.hideProgress();
		// The stored login is cleared before the dialog opens, so the user is logged out whichever
		// button they press.
		new AccountManager(activity.appContext,activity).logout();
		activity.showYesDialog( UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.login_warning_title)), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(
				R.string.login_warning)),new MainRedirectCallback(this));
		
	
	}
}
