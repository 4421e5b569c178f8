/*
 * Handles the reply to a request that starts a password reset. A reply with PwdResetRequestId
 * opens RequestResetPasswordActivity with that id, first applying any NewURL and clearing two
 * caches. A Description with AdditionalInfo may switch URL and call requestPasswordReset again,
 * bounded through owner.maxAttempts. Other replies show AlertDialogActivity. A null body shows the
 * session warning text in a dialog rather than sending a broadcast.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.RequestResetPasswordActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordResetRequestCallback implements ResponseListener {

    final AccountManager owner;
    /**
     * This value is fixed at construction and passed unchanged to each retry; the counter that
     * limits retries is owner.maxAttempts.
     */
    final int attemptCount;
    final String email, endpoint;

    PasswordResetRequestCallback(AccountManager owner, String endpoint, String email, int attemptCount) {
        this.owner = owner;
        this.endpoint = endpoint;
        this.email = email;
        this.attemptCount = attemptCount;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The owner is told about every reply first, with this callback's endpoint and POST.
        owner.onResponse(responseCode, response, endpoint, HttpMethod.POST);
        // Only a Java null takes this branch. Unlike the sign-in callbacks, a body that reads
        // "null" goes on to parsing.
        if (response == null) {
            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeLogin......", false);
            }

            Intent signInFailure = new Intent(owner.context, AlertDialogActivity.class);
            signInFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The dialog shows the session warning title text, resolved through UiConfigHandler
            // with the resource as the default.
            signInFailure.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.text_session_warning_title)));
            owner.activity.startActivity(signInFailure);
        }
        else {
            Object parsed = new JsonBuilder(owner.context).parseJson(response);
            // A parse result that is not a JSONObject becomes an empty object, which leads to the
            // unknown-error dialog.
            JSONObject jObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            try {
                if (!jObject.isNull("PwdResetRequestId")) {
                    if (owner.debug) {
                        FileLogger.getInstance().log("Password reset request ID received...", 'i', "Acme-AcmeLogin......", false);
                        // getString throws JSONException when VerificationCode is absent. In debug
                        // mode this sends the flow to the catch below before the reset screen is
                        // started.
                        FileLogger.getInstance().log("Verification Code: " + jObject.getString("VerificationCode"), 'i', "Acme-AcmeLogin......", false);
                    }

                    Intent resetPassword = new Intent(owner.context, RequestResetPasswordActivity.class);
                    // The request id is read as an int and passed under key "1011".
                    resetPassword.putExtra("1011", jObject.getInt("PwdResetRequestId"));

                    // The new URL is applied and both caches are cleared before the reset screen
                    // is started.
                    if (!jObject.isNull("NewURL")) {
                        String newURL = jObject.getString("NewURL");
                        owner.applyNewUrl(newURL);
                        new JsonFileStore(owner.context, true).clearCache();
                        new TextBlockCache(owner.context, true).clearFiles();
                    }

                    owner.activity.startActivity(resetPassword);
                }
                else {
                    if (!jObject.isNull("Description")) {
                        if (owner.debug) {
                            FileLogger.getInstance().log("No request ID found...", 'i', "Acme-AcmeLogin......", false);
                        }
                        if (!jObject.isNull("AdditionalInfo")) {
                            // applyNewUrlFromJson always runs, and a retry follows only when it
                            // returns true and maxAttempts is not a multiple of 5. For example, 3
                            // retries as 4, but 5 falls to the else branch.
                            if (owner.applyNewUrlFromJson(jObject) && owner.maxAttempts % 5 != 0) {
                                owner.maxAttempts++;
                                owner.requestPasswordReset(email, attemptCount);
                            } else {
                                // In debug mode a fixed test-version message is shown and
                                // maxAttempts stays unchanged.
                                if (owner.debug) {
                                    Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                                    resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    resetFailure.putExtra("1001",
                                            "This is a test version of this application" + "\n"
                                                    + "Please use a test email to request a password reset.");
                                    owner.activity.startActivity(resetFailure);
                                } else {
                                    // Incrementing moves maxAttempts off the multiple of 5, for
                                    // example 5 to 6, so a later reply can retry again.
                                    owner.maxAttempts++;

                                    Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                                    resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    resetFailure.putExtra("1001",
                                            jObject.get("Description").toString() + "\n"
                                                    + jObject.get("AdditionalInfo").toString());
                                    owner.activity.startActivity(resetFailure);
                                }
                            }
                        } else {
                            // A Description without AdditionalInfo is shown alone, and no retry is
                            // attempted.
                            Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                            resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            resetFailure.putExtra("1001", jObject.get("Description").toString());
                            owner.activity.startActivity(resetFailure);
                        }
                    } else {
                        if (owner.debug) {
                            FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeLogin......", false);
                        }
                        Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                        resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        resetFailure.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                        owner.activity.startActivity(resetFailure);
                    }
                }
            }
            catch (JSONException e) {
                // A JSONException is logged and shows the unknown-error text.
                owner.logError(e, null, false, false);
                Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resetFailure.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(resetFailure);
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        // Codes of 100 or more hide the owner's progress.
        if (responseCode >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onError(String error) {
        // Only logs; no dialog is shown.
        FileLogger.getInstance().log("passwordResetRequest failed: " + error, 'e', "Acme-AcmeLogin......", true);
    }
}
