/*
 * Handles the reply to a password reset POST for an AccountManager. Code 200 opens SigninActivity.
 * Any other code is parsed as JSON, and its Description, with AdditionalInfo appended when
 * present, is shown in AlertDialogActivity, falling back to an unknown-error text. Progress is
 * hidden for codes of 100 or more, and request errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.SigninActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordResetCallback implements ResponseListener {

    final AccountManager owner;
    /**
     * The email is also passed to owner.onResponse where the other callbacks pass an endpoint.
     */
    final String email;

    PasswordResetCallback(AccountManager owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, email, HttpMethod.POST);
        // Only exactly 200 counts as success; 201 or 204 go to the JSON branch below.
        if (responseCode == 200) {
            Intent resetFailure = new Intent(owner.context, SigninActivity.class);
            owner.activity.startActivity(resetFailure);
        }
        else {
            Object parsed = new JsonBuilder(owner.context).parseJson(response);
            // A parse result that is not a JSONObject, such as an array or null, becomes an empty
            // object. Every isNull check then holds, so the unknown-error dialog is shown.
            JSONObject jObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            try {
                if (!jObject.isNull("Description")) {
                    if (owner.debug) {
                        FileLogger.getInstance().log("Password reset failed to send...", 'i', "Acme-AcmeLogin......", false);
                    }
                    if (!jObject.isNull("AdditionalInfo")) {
                        Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                        resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The message is "Description", a newline, then "AdditionalInfo".
                        resetFailure.putExtra("1001",
                                jObject.get("Description").toString() + "\n"
                                        + jObject.get("AdditionalInfo").toString());
                        owner.activity.startActivity(resetFailure);
                    } else {
                        Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                        resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        resetFailure.putExtra("1001", jObject.get("Description").toString());
                        owner.activity.startActivity(resetFailure);
                    }
                } else {
                    // Neither Description nor any other recognised field is present.
                    if (owner.debug) {
                        FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeLogin......", false);
                    }
                    Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                    resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resetFailure.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(resetFailure);
                }
            }
            catch (JSONException e) {
                // A JSONException is logged and shows the same unknown-error text as an
                // unrecognised reply.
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
        // Only logs; the user sees no dialog on this path.
        FileLogger.getInstance().log("passwordReset failed: " + error, 'e', "Acme-AcmeLogin......", true);
    }
}
