/*
 * Handles the server's reply to a Facebook sign-in POST for an AccountManager, reading and
 * changing its context, activity, debug flag, API client and attempt counter. A 400 reply whose Id
 * is 20 broadcasts that registration is required. A reply carrying a Token stores it and
 * broadcasts success. A Description with AdditionalInfo may switch to a new URL and call
 * loginFacebook again; other cases open AlertDialogActivity or broadcast failure. onResponseCode
 * hides the owner's progress, and onError only logs.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookSignInCallback implements ResponseListener {

    /**
     * Every branch reads and writes state on this AccountManager, and dialogs are started through
     * its activity.
     */
    final AccountManager owner;
    /**
     * url, email and password are kept so that a retry can call loginFacebook again with the same
     * arguments.
     */
    final URL url;
    final String email, password, endpoint;

    FacebookSignInCallback(AccountManager owner, String endpoint, String email, String password, URL url) {
        this.owner = owner;
        this.endpoint = endpoint;
        this.email = email;
        this.password = password;
        this.url = url;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The owner is told about every reply first, null bodies included, with this callback's
        // endpoint and POST.
        owner.onResponse(responseCode, response, endpoint, HttpMethod.POST);
        // A body that is the literal text "null", in any letter case, is handled like a missing
        // body and goes to the failure branch at the end.
        if (response != null && !response.equalsIgnoreCase("null")) {
            //FACEBOOK RESPONSE
            if (responseCode == 400) {
                // Only code 400 takes this branch, and it acts only when Id is present and equals
                // 20. Any other Id, or no Id, does nothing beyond the report to the owner.
                JSONObject jObject = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                try {
                    if (!jObject.isNull("Id")) {
                        if (jObject.getInt("Id") == 20) {
                            Intent signinFacebookRegistration = new Intent("com.galtevex.weyiandroid.customer.clientSigninFacebookRegistationRequired");
                            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signinFacebookRegistration);
                        }
                    }
                }
                catch (JSONException e) {
                    // A JSONException, such as an Id that is not an int, is logged and shows the
                    // unknown-error text. UiConfigHandler supplies that text, with the string
                    // resource as the default.
                    owner.logError(e, null, false, false);

                    Intent dialogActivity = new Intent(owner.context, AlertDialogActivity.class);
                    dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogActivity.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(dialogActivity);
                }
            }
            else {
                // Every code other than 400 is parsed here and checked for a Token, error codes
                // included.
                JSONObject jObject = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                try {
                    if (!jObject.isNull("Token")) {
                        if (owner.debug) { FileLogger.getInstance().log("Token received...", 'i', "Acme-AcmeLogin......", false); }

                        // The token is set and trial turned off before the success broadcast is
                        // sent.
                        owner.apiClient.setToken(jObject.get("Token").toString());
                        owner.apiClient.setTrial(false);
                        // fallbackName receives the email and previousLogin receives the password.
                        owner.fallbackName = email;
                        owner.previousLogin = password;

                        Intent signIn = new Intent("com.galtevex.weyiandroid.customer.clientSigninFacebookSuccess");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signIn);
                    } else {
                        if (!jObject.isNull("Description")) {
                            if (owner.debug) {
                                FileLogger.getInstance().log("No Token found...", 'i', "Acme-AcmeLogin......", false);
                            }
                            if (!jObject.isNull("AdditionalInfo")) {
                                // applyNewUrlFromJson runs on every pass, and a retry happens only
                                // when it returns true and attempt is not a multiple of 5. For
                                // example, attempt 4 retries as 5, but a failing reply at 5 falls
                                // to the else branch.
                                if (owner.applyNewUrlFromJson(jObject) && owner.attempt % 5 != 0) {
                                    owner.attempt++;
                                    owner.loginFacebook(email, password, url);
                                } else {
                                    // In debug mode a fixed test-version message is shown and
                                    // attempt is not incremented, so it stays on the multiple of
                                    // 5.
                                    if (owner.debug) {
                                        Intent dialogActivity = new Intent(owner.context, AlertDialogActivity.class);
                                        dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dialogActivity.putExtra("1001",
                                                "This is a test version of this application" + "\n"
                                                        + "Please use a test email to sign in.");
                                        owner.activity.startActivity(dialogActivity);
                                    } else {
                                        // Incrementing moves attempt off the multiple of 5, for
                                        // example 5 to 6, so a later failing reply can retry again
                                        // until it reaches 10.
                                        owner.attempt++;

                                        Intent dialogActivity = new Intent(owner.context, AlertDialogActivity.class);
                                        dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dialogActivity.putExtra("1001",
                                                jObject.get("Description").toString() + "\n"
                                                        + jObject.get("AdditionalInfo").toString());
                                        owner.activity.startActivity(dialogActivity);
                                    }
                                }
                            } else {
                                // A Description without AdditionalInfo is shown alone, and no
                                // retry is attempted.
                                Intent dialogActivity = new Intent(owner.context, AlertDialogActivity.class);
                                dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialogActivity.putExtra("1001", jObject.get("Description").toString());
                                owner.activity.startActivity(dialogActivity);
                            }
                        } else {
                            // The reply has neither Token nor Description.
                            if (owner.debug) {
                                FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeLogin......", false);
                            }

                            Intent dialogActivity = new Intent(owner.context, AlertDialogActivity.class);
                            dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dialogActivity.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                            owner.activity.startActivity(dialogActivity);
                        }
                    }
                } catch (JSONException e) {
                    owner.logError(e, null, false, false);
                    Intent dialogActivity = new Intent(owner.context, AlertDialogActivity.class);
                    dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogActivity.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(dialogActivity);
                }
            }
        }
        else {
            // On a missing body, countryCode takes the session warning text and serverUrl is
            // emptied before the failure broadcast is sent.
            owner.countryCode = UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.text_session_warning_title));
            owner.serverUrl = "";

            Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFacebookFailure");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);

            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeLogin......", false);
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        // Any code of 100 or more hides the owner's progress; lower values leave it showing.
        if (responseCode >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onError(String error) {
        // Only logs. No broadcast or dialog follows, so a receiver waiting for the sign-in outcome
        // gets nothing from this path.
        FileLogger.getInstance().log("FacebookSignIn failed: " + error, 'e', "Acme-AcmeLogin......", true);
    }
}
