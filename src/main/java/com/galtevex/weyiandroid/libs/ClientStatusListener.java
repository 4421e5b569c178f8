/*
 * Reads the client's registration status code from a client status reply and stores it on the
 * owning AccountManager. The reply first goes through the owner's shared response handling, and
 * then status is reset to 0. A null body opens an alert dialog about the lost connection. Any
 * other body is parsed, and when it carries RegistrationStatusCodeId, that code and the user
 * fields in the reply are copied into the owner. A non-null reply then triggers a local
 * registrationStatus broadcast with no extras, so receivers get the status only through the
 * owner's field.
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
 * Response receiver for client status request
 */
class ClientStatusListener implements ResponseListener {

    final AccountManager owner;

    ClientStatusListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, "Client", HttpMethod.GET);
        // The reset comes before parsing, so a null reply, a reply with only a Description, or a
        // JSON error all leave status at 0 rather than at an older value.
        owner.status = 0;
        if (response == null) {
            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i',"Acme-AcmeLogin......",false);
            }
            Intent alert = new Intent(owner.context, AlertDialogActivity.class);
            alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alert.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.first_disconnect_3))+"\n"+UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.first_disconnect_4)));
            // Only this alert in these listeners sets extra 1013 as well as the message extra
            // 1001.
            alert.putExtra("1013", true);
            owner.activity.startActivity(alert);
        } else {
            JSONObject jsonResponse = (JSONObject) new JsonBuilder(owner.context).parseJson(response);

            try {
                if (!jsonResponse.isNull("RegistrationStatusCodeId")) {
                    if (owner.debug) {
                        FileLogger.getInstance().log("RegistrationStatusCodeId received...", 'i',"Acme-AcmeLogin......",false);
                    }
                    // If getInt throws, updateUserFromJson is skipped, status stays 0 and the
                    // error goes to logError.
                    owner.status = jsonResponse.getInt("RegistrationStatusCodeId");
                    owner.updateUserFromJson(jsonResponse);
                    if (owner.debug) {
                        FileLogger.getInstance().log("ClientStatus Code: " + owner.status, 'i',"Acme-AcmeLogin......",false);
                    }
                } else if (!jsonResponse.isNull("Description")) {
                    // A reply with a Description but no status code is only logged in debug mode,
                    // and status stays 0.
                    if (owner.debug) {
                        FileLogger.getInstance().log("No RegistrationStatusCodeId found...", 'i',"Acme-AcmeLogin......",false);
                    }
                } else {
                    if (owner.debug) {
                        FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i',"Acme-AcmeLogin......",false);
                    }
                }
            } catch (JSONException jsonE) {
                owner.logError(jsonE, null, false, false);
            }
            // The broadcast is sent even after a JSONException, so receivers hear about every
            // non-null reply whether or not status changed.
            Intent statusIntent = new Intent("com.galtevex.weyiandroid.customer.registrationStatus");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(statusIntent);
        }
    }

    @Override
    public void onResponseCode(int responseCode) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("getClientStatus failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
