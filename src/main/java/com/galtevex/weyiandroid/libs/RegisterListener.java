/*
 * Handles the reply to a registration POST. It keeps the entered values so it can store them or
 * resend the same registration. A null body shows a connection alert. A body with a Token adopts
 * the token, leaves trial mode, saves the session, may switch the server URL, and broadcasts
 * registrationStarted. A body with a Description either resends the registration against a new URL
 * taken from the reply or shows the server's message, and the owner's attempt counter limits the
 * resends. Anything else, including JSON errors, shows the unknown error alert. Progress is hidden
 * separately through onResponseCode.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response receiver for registration request
 */
class RegisterListener implements ResponseListener {


    final AccountManager owner;
    final String endpoint;
    final String email;
    final String password;
    final String name;
    final String phone;
    final int countryId;

    RegisterListener(
        AccountManager owner,
        String endpoint,
        String email,
        String password,
        String name,
        String phone,
        int countryId
    ) {
        this.owner = owner;
        this.endpoint = endpoint;
        this.email = email;
        this.password = password;
        this.name = name;
        this.phone = phone;
        this.countryId = countryId;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // Shared handling runs first for every reply, with the endpoint given at construction
        // rather than a fixed path.
        owner.onResponse(responseCode, response, endpoint, HttpMethod.POSTREGISTRATION);
        if (response == null) {
            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i',"Acme-AcmeLogin......",false);
            }

            // No reply arrived, so nothing is stored and no registrationStarted broadcast is sent.
            Intent connectionDisruption = new Intent(owner.context, AlertDialogActivity.class);
            connectionDisruption.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            connectionDisruption.putExtra("1001",UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.text_session_warning_title)));
            owner.activity.startActivity(connectionDisruption);
        } else {
            Object parsed = new JsonBuilder(owner.context).parseJson(response);
            // A body that is not a JSON object falls through to the unknown error alert.
            JSONObject jsonResponse = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            try {
                // Token is checked first, so a reply that has both a Token and a Description
                // counts as a success.
                if (!jsonResponse.isNull("Token")) {
                    if (owner.debug) {
                        FileLogger.getInstance().log("Token received...", 'i',"Acme-AcmeLogin......",false);
                    }
                    // The token and leaving trial mode come before the session store
                    // and URL change, so later requests use the new token.
                    owner.apiClient.setToken(jsonResponse.get("Token").toString());
                    owner.apiClient.setTrial(false);

                    // Only email, password and mobile number go into the stored session (the
                    // number is read back to resume at code verification); the prefix and
                    // country id are not kept. AccountManager.register passes the number as "name".
                    SessionInfo si = new SessionInfo();
                    si.setEmail(email);
                    si.setPassword(password);
                    si.setPhoneNumber(name);
                    // The session is saved before the NewURL step, so it is stored whether or not
                    // the reply moves the client to another URL.
                    owner.saveUser(si);

                    if (!jsonResponse.isNull("NewURL")) {
                        String newUrl = jsonResponse.getString("NewURL");
                        owner.applyNewUrl(newUrl);
                    }

                    // This is sent only after the token, session and URL are set, so its receivers
                    // act on the completed state.
                    Intent registrationIntent = new Intent("com.galtevex.weyiandroid.customer.registrationStarted");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(registrationIntent);
                } else if (!jsonResponse.isNull("Description")) {
                    if (owner.debug) {
                        FileLogger.getInstance().log("No Token found...", 'i',"Acme-AcmeLogin......",false);
                    }

                    // A Description with an AdditionalInfo is the only case that can resend; a
                    // bare Description just shows its text.
                    if (!jsonResponse.isNull("AdditionalInfo")) {
                        // applyNewUrlFromJson is always evaluated first, so it runs even when the
                        // attempt check then blocks the resend. A resend happens only when it
                        // returns true and attempt is not a multiple of 5. For example, starting
                        // at attempt 1, the replies at 1, 2, 3 and 4 each resend, and at 5 the
                        // alert is shown. Starting at 0, no resend happens.
                        if (owner.applyNewUrlFromJson(jsonResponse) && (owner.attempt % 5 != 0)) {
                            owner.attempt++;
                            // Resends the registration with the values captured at construction.
                            owner.register(email, phone, name, password, countryId);
                        } else {
                            if (owner.debug) {
                                // In debug mode, a fixed test-version notice replaces the server's
                                // message and attempt is not advanced.
                                Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                                alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alert.putExtra("1001", "This is a test version of this application\nPlease use a test email to register.");
                                owner.activity.startActivity(alert);
                            } else {
                                // Advanced here so that the next registration reply is checked
                                // against the new value.
                                owner.attempt++;
                                Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                                alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alert.putExtra("1001", jsonResponse.get("Description").toString() + "\n" + jsonResponse.get("AdditionalInfo").toString());
                                owner.activity.startActivity(alert);
                            }
                        }
                    } else {
                        // A Description alone is shown as it is, with no resend and attempt
                        // unchanged.
                        Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alert.putExtra("1001", jsonResponse.get("Description").toString());
                        owner.activity.startActivity(alert);
                    }
                } else {
                    // Reached when a reply has neither a Token nor a Description, including a
                    // non-object body that was replaced by an empty JSONObject above.
                    if (owner.debug) {
                        FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i',"Acme-AcmeLogin......",false);
                    }

                    Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                    alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alert.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(alert);
                }
            } catch (JSONException jsonE) {
                owner.logError(jsonE, null, false, false);

                // Same unknown_error alert as for an unrecognised reply.
                Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alert.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(alert);
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        // As in ConfirmCodeListener, any status of 100 or higher hides progress.
        if (responseCode >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onError(String message) {
        // Only logged: no alert is shown and attempt is not advanced.
        FileLogger.getInstance().log("register failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
