/*
 * Handles the reply to an email sign-in POST. A Token is stored on owner.apiClient, any NewURL is
 * applied, and a success broadcast is sent. Otherwise owner.countryCode and owner.serverUrl are
 * filled with message texts and a failure broadcast goes out. The exception is a Description with
 * AdditionalInfo, which may switch URL and call owner.login again. This callback shows no dialog
 * itself, and onError also broadcasts failure.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

class SignInCallback implements ResponseListener {

    final AccountManager owner;
    /**
     * email and password are kept so that a retry can call owner.login with the same values.
     */
    final String email, password, endpoint;

    SignInCallback(AccountManager owner, String endpoint, String email, String password) {
        this.owner = owner;
        this.endpoint = endpoint;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The owner is told about every reply first, null bodies included.
        owner.onResponse(responseCode, response, endpoint, HttpMethod.POST);
        // A body of the literal text "null", in any letter case, is handled like a missing body.
        if (response != null && !response.equalsIgnoreCase("null")) {
            Object parsed = new JsonBuilder(owner.context).parseJson(response);
            // A parse result that is not a JSONObject becomes an empty object and ends in the
            // unknown-error failure branch.
            JSONObject jObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            try {
                if (!jObject.isNull("Token")) {
                    if (owner.debug) { FileLogger.getInstance().log("Token received...", 'i', "Acme-AcmeLogin......", false); }

                    // The token is set and trial turned off before any NewURL is applied and
                    // before the success broadcast is sent.
                    owner.apiClient.setToken(jObject.get("Token").toString());
                    owner.apiClient.setTrial(false);

                    // previousLogin receives the email here.
                    owner.previousLogin = email;

                    // The URL is switched without clearing caches, unlike the password reset
                    // request callback.
                    if (!jObject.isNull("NewURL")) {
                        String newURL = jObject.getString("NewURL");
                        owner.applyNewUrl(newURL);
                    }

                    Intent signIn = new Intent("com.galtevex.weyiandroid.customer.clientSigninSuccess");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signIn);
                }
                else {
                    if (!jObject.isNull("Description")) {
                        if (owner.debug) {
                            FileLogger.getInstance().log("No Token found...", 'i', "Acme-AcmeLogin......", false);
                        }
                        if (!jObject.isNull("AdditionalInfo")) {
                            // applyNewUrlFromJson always runs, and a retry follows only when it
                            // returns true and attempt is not a multiple of 5. For example,
                            // attempt 2 retries as 3, while attempt 5 falls to the failure branch.
                            if (owner.applyNewUrlFromJson(jObject) && owner.attempt % 5 != 0) {
                                owner.attempt++;
                                owner.login(email, password);
                            } else {
                                if (owner.debug) {
                                    // In debug mode fixed test-version texts fill the two fields
                                    // and attempt is not incremented.
                                    owner.countryCode = "This is a test version of this application";
                                    owner.serverUrl = "Please use a test email to sign in.";

                                    Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
                                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);
                                } else {
                                    // Incrementing moves attempt off the multiple of 5, for
                                    // example 5 to 6, so a later sign-in can retry again.
                                    owner.attempt++;
                                    owner.countryCode = jObject.get("Description").toString();
                                    owner.serverUrl = jObject.get("AdditionalInfo").toString();

                                    Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
                                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);
                                }
                            }
                        } else {
                            // On every failure path both fields are set before the failure
                            // broadcast is sent.
                            owner.countryCode = jObject.get("Description").toString();
                            owner.serverUrl = "";

                            Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
                            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);
                        }
                    }
                    else {
                        if (owner.debug) {
                            FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeLogin......", false);
                        }
                        // The reply has neither Token nor Description, so the unknown-error text
                        // is used.
                        owner.countryCode = UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error));
                        owner.serverUrl = "";

                        Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);
                    }
                }
            } catch (JSONException e) {
                // On a JSONException the fields are set and the failure broadcast is sent before
                // the error is logged.
                owner.countryCode = UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error));
                owner.serverUrl = "";

                Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);

                owner.logError(e, null, false, false);
            }
        }
        else {
            // A missing body uses the session warning text instead of the unknown-error text.
            owner.countryCode = UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.text_session_warning_title));
            owner.serverUrl = "";

            Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);

            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeLogin......", false);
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
        // A request error gives the same unknown-error text and failure broadcast as an
        // unparseable reply, then is logged.
        owner.countryCode = UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error));
        owner.serverUrl = "";

        Intent signInFailure = new Intent("com.galtevex.weyiandroid.customer.clientSigninFailure");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(signInFailure);

        FileLogger.getInstance().log("signIn failed: " + error, 'e', "Acme-AcmeLogin......", true);
    }
}
