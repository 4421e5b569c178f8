/*
 * Reacts to each step of the home screen's startup checks by starting the next request on
 * interpreterSession or by showing one of the home activity's dialogs. The success handlers chain
 * in this order: version check, then trial request for trial users, then location, then
 * sendLanguageForService. onSituationsLoaded ends the chain: it opens the request dialog or, for
 * trial users with 15 or fewer allowed tries, shows a trial dialog first. Failures hide the
 * progress indicator and show a warning whose callback holds this object to reach the activity
 * through owner.
 */
package com.galtevex.weyiandroid;

import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.StartupCallback;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONArray;

class HomePrerequestCallback implements StartupCallback {

    final HomeActivity owner;

    HomePrerequestCallback(HomeActivity homeActivity) {
        owner = homeActivity;
    }

    @Override
    public void onVersionOk() {
        // Trial users must get their trial approved before the location step; onTrialReady then
        // makes the same requestLocation call.
        if (owner.isTrial) {
            owner.interpreterSession.requestTrial();
        } else {
            owner.interpreterSession.requestLocation();
        }
        FileLogger.getInstance().log("Prerequest: VERSION READY", 'i',
                "Acme-HomeActivity...", false);
    }

    /**
     * A non-empty forceCancel shows the force-update text with ForceUpdateCallback. An empty one
     * is treated as a network problem and shows the network alert with VersionUpdateCallback.
     * forceCancel must not be null.
     */
    @Override
    public void onForceUpdate(String forceCancel, String forceCancelMessage) {
        owner.hideProgress();
        if (!forceCancel.equalsIgnoreCase("")) {
            FileLogger.getInstance().log("Prerequest: VERSION NOT READY " +
                    forceCancel + forceCancelMessage, 'i', "Acme-HomeActivity...", false);
            owner.showCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.force_update)),
                    new ForceUpdateCallback(this));
        } else {
            owner.showCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.network_issue_alert)),
                    new VersionUpdateCallback(this));
        }
    }

    @Override
    public void onTrialReady() {
        owner.interpreterSession.requestLocation();
        FileLogger.getInstance().log("Prerequest: TRIAL READY", 'i',
                "Acme-HomeActivity...", false);
    }

    /**
     * msg is only logged; the dialog shows the fixed request warning text.
     */
    @Override
    public void onMessage(String msg) {
        FileLogger.getInstance().log("Prerequest: TRIAL Not Ready: " + msg,
                'i', "Acme-HomeActivity...", false);
        owner.hideProgress();
        owner.showCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.request_warning_body)),
                new TrialRequestCallback(this));
    }

    /**
     * Logs the fix, then moves on to the language request.
     */
    @Override
    public void onLocationReceived(Location s) {
        FileLogger.getInstance().log("Prerequest: " + s.toString(), 'i',
                "Acme-HomeActivity...", false);
        owner.interpreterSession.sendLanguageForService();
    }

    /**
     * When the user started the location step, a choice dialog lets them confirm going on without
     * a location through LocationWarningCallback. Otherwise startup goes straight to
     * sendLanguageForService.
     */
    @Override
    public void onLocationFallback(boolean startedByUser) {
        if (startedByUser) {
            FileLogger.getInstance().log("Prerequest: Not Ready", 'i',
                    "Acme-HomeActivity...", false);
            owner.hideProgress();
            owner.showChoiceDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.location_warning_body)),
                    new LocationWarningCallback(this));
        } else {
            owner.interpreterSession.sendLanguageForService();
        }
    }

    @Override
    public void onSituationsLoaded() {
        owner.hideProgress();
        if (owner.isTrial) {
            // trialStage keeps the allowed count, which drives both the branch below and the
            // message text.
            owner.trialStage = owner.session.getAllowedTrialCount();
            // More than 15 allowed tries opens the request dialog straight away, as for full
            // users. For example, 16 opens it, while 15 shows the trial dialog.
            if (owner.trialStage > 15) {
                // Open dialog fragment
                JSONArray translators = owner.interpreterSession.languages;
                JSONArray arr = owner.interpreterSession.situations;

                FileLogger.getInstance().log("Content: " + translators.toString() + arr.toString(), 'i', "Acme-HomeActivity...", false);
                // Same guard as in ContentCallback: a new dialog is added only when none exists or
                // the current one is hidden, and commitAllowingStateLoss lets the add happen after
                // state is saved.
                if ((owner.dialog == null) || !(owner.dialog.isVisible())) {
                    owner.dialog = new DialogWindowFragment();
                    owner.dialog.requestContent = translators;
                    FragmentManager manager = owner.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(owner.dialog, "RequestFragment");
                    transaction.commitAllowingStateLoss();
                }
            } else {
                String message = "";
                // For example, 3 builds the try_left text + " 3 " + the try_chance text, while 0
                // or a negative count uses the try_no text alone.
                if (owner.trialStage > 0) {
                    message = UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.try_left)) + " " +
                            owner.trialStage + " " + UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.try_chance));
                } else {
                    message = UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.try_no));
                }
                // ContentCallback's continue opens the same request dialog as the branch above.
                owner.showTrialDialog(message, new ContentCallback(this));
            }
        } else {// Open dialog fragment
            JSONArray translators = owner.interpreterSession.languages;
            JSONArray arr = owner.interpreterSession.situations;

            FileLogger.getInstance().log("Content: " + translators.toString() + arr.toString(), 'i', "Acme-HomeActivity...", false);
            // Full users skip the trial check and get the request dialog under the same visibility
            // guard.
            if ((owner.dialog == null) || !(owner.dialog.isVisible())) {
                owner.dialog = new DialogWindowFragment();
                owner.dialog.requestContent = translators;
                FragmentManager manager = owner.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(owner.dialog, "RequestFragment");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Shows a fixed warning whatever the status; ContentWarningCallback runs no follow-up.
     */
    @Override
    public void onLoadError(String status) {
        FileLogger.getInstance().log("Content: Content Not Ready", 'i',
                "Acme-HomeActivity...", false);
        owner.hideProgress();
        owner.showCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.request_warning_body)),
                new ContentWarningCallback(this));
    }

    /**
     * Shown when the language list comes back empty; LanWarningCallback runs no follow-up.
     */
    @Override
    public void onNoLanguages() {
        owner.hideProgress();
        owner.showCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.lan_issue)),
                new LanWarningCallback(this));
    }

    /**
     * Logs the account out before showing the login warning; cancelling that warning restarts
     * HomeActivity through LoginWarningCallback.
     */
    @Override
    public void onReauthenticate() {
        owner.hideProgress();
        new AccountManager(owner.context, owner).logout();
        owner.showWarningDialog(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.login_warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.login_warning)),
                new LoginWarningCallback(this));
    }
}
