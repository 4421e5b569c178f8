/*
 * The reply is reported to owner.onResponse and then parsed. In debug mode a ValidationCode is
 * only logged, while a Description, plus AdditionalInfo when present, appears in
 * AlertDialogActivity. A null body is logged in debug mode and otherwise ignored, and a reply with
 * neither field does nothing. onResponseCode ignores all codes, and onError only logs.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a mobile-number validation request. Failures show AlertDialogActivity.
 */
class VerificationCodeRequestCallback implements ResponseListener {

    final AccountManager owner;
    final String mobileNumber;

    VerificationCodeRequestCallback(AccountManager owner, String mobileNumber) {
        this.owner = owner;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The reply is reported under the fixed path "Client/MobileNumber/Validate".
        owner.onResponse(responseCode, response, "Client/MobileNumber/Validate", HttpMethod.POST);

        // A missing body shows no dialog; it is logged only in debug mode.
        if (response == null) {
            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeLogin......", false);
            }
        }
        else {
            try {
                Object parsed = new JsonBuilder(owner.context).parseJson(response);
                // A non-object result, such as a JSON array, is turned into a JSONException so
                // that the catch below shows the unknown-error dialog.
                if (!(parsed instanceof JSONObject)) {
                    throw new JSONException("Response is not a JSON object");
                }
                JSONObject jObject = (JSONObject) parsed;

                if (!jObject.isNull("ValidationCode")) {
                    if (owner.debug) {
                        FileLogger.getInstance().log("Validation Code Received: "
                                + jObject.get("ValidationCode").toString(), 'i', "Acme-AcmeLogin......", false);
                    }
                    if (owner.debug) {
                        FileLogger.getInstance().log("Validation Code Received: "
                                + jObject.get("ValidationCode").toString(), 'i', "Acme-AcmeLogin......", false);
                    }
                    // The code itself is only logged. The code screen is opened by
                    // validateMobileNumber (not on a resend from that screen), not here.
                }
                else if (!jObject.isNull("Description")) {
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
                }
            }
            catch (JSONException e) {
                // A JSONException, thrown here or by the field reads, is logged and shows the
                // unknown-error text.
                owner.logError(e, null, false, false);
                Intent resetFailure = new Intent(owner.context, AlertDialogActivity.class);
                resetFailure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resetFailure.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(resetFailure);
            }
        }
    }

    /**
     * Codes are ignored, so this callback never hides progress.
     */
    @Override
    public void onResponseCode(int responseCode) {
        //Do nothing
    }

    @Override
    public void onError(String error) {
        // Only logs; the user sees nothing on this path.
        FileLogger.getInstance().log("requestVerificationCode failed: " + error, 'e', "Acme-AcmeLogin......", true);
    }
}
