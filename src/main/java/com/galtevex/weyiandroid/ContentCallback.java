/*
 * Handles the three answers of the trial dialog that HomePrerequestCallback shows, reaching the
 * home activity through owner.owner. Continuing opens the request dialog with the session's
 * languages. Registering resets the stored customer and moves to sign-in. Cancelling does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;

class ContentCallback implements TrialActionListener {
    final HomePrerequestCallback owner;

    ContentCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onContinue() {
        // Both arrays must be non-null, since both are turned into strings for the log line.
        JSONArray translators = owner.owner.interpreterSession.languages;
        JSONArray arr = owner.owner.interpreterSession.situations;

        FileLogger.getInstance().log("Content: " + translators.toString()
                + arr.toString(), 'i', "Acme-HomeActivity...", false);
        // A new dialog is added only when none exists or the current one is hidden, so repeated
        // taps do not stack dialogs. commitAllowingStateLoss lets the add go through even after
        // the activity saved its state.
        if ((owner.owner.dialog == null)
                || !(owner.owner.dialog.isVisible())) {
            owner.owner.dialog = new DialogWindowFragment();
            owner.owner.dialog.requestContent = translators;
            FragmentManager manager = owner.owner.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(owner.owner.dialog, "RequestFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRegister() {
        CustomerPrefs prefs = new CustomerPrefs(owner.owner.context);
        try {
            // The stored customer is replaced by an empty one before sign-in. A failure is logged
            // as non-fatal and sign-in still starts.
            prefs.saveCustomer(prefs.createEmptyCustomer());
        } catch (Exception e) {
            owner.owner.logError(e, null, false, false);
        }

        //signin activity
        Intent signin = new Intent(owner.owner, SigninActivity.class);
        owner.owner.startActivity(signin);
        owner.owner.finish(); // kill this activity so it is removed from activity stack
    }

    /**
     * No action on cancel.
     */
    @Override
    public void onCancel() {

    }
}
