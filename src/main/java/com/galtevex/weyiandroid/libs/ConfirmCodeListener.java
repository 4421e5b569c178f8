/*
 * Handles the reply to a PUT Client/MobileNumber/Confirm request that checks the verification
 * code. After the owner's shared response handling, a 200 reply moves the user to the next
 * registration screen. A non-200 reply with a null body is only logged in debug mode. Any other
 * reply is parsed for a Description to show in an alert dialog. The progress indicator is hidden
 * separately from onResponseCode as soon as a status code arrives, before the body is handled.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.LanguageSkillsActivity;
import com.galtevex.weyiandroid.ProfileActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response receiver for confirm verification code request
 */
class ConfirmCodeListener implements ResponseListener {

    final AccountManager owner;

    ConfirmCodeListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, "Client/MobileNumber/Confirm", HttpMethod.PUT);
        if (responseCode == 200) {
            // On success the next screen depends on the registration status: language skills
            // first when it is at that step (4), otherwise straight to the profile.
            if (owner.status == 4) {
                Intent languages = new Intent(owner.context, LanguageSkillsActivity.class);
                owner.activity.startActivity(languages);
            } else {
                Intent profile = new Intent(owner.context, ProfileActivity.class);
                owner.activity.startActivity(profile);
            }
        } else if (response == null) {
            // A failed reply with no body shows nothing to the user; only the debug log records
            // it.
            if (owner.debug) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i',"Acme-AcmeLogin......",false);
            }
        } else {
            try {
                JSONObject jsonResponse = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                // A JSON reply without a Description opens no alert, so that failure stays silent.
                if (!jsonResponse.isNull("Description")) {
                    if (!jsonResponse.isNull("AdditionalInfo")) {
                        Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Description and AdditionalInfo are joined with a newline into the single
                        // message extra 1001.
                        alert.putExtra("1001", jsonResponse.get("Description").toString() + "\n" + jsonResponse.get("AdditionalInfo").toString());
                        owner.activity.startActivity(alert);
                    } else {
                        Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alert.putExtra("1001", jsonResponse.get("Description").toString());
                        owner.activity.startActivity(alert);
                    }
                }
            } catch (JSONException jsonE) {
                // If the error body cannot be read, the alert shows the unknown_error string,
                // passed through UiConfigHandler.
                owner.logError(jsonE, null, false, false);
                Intent alert = new Intent(owner.context, AlertDialogActivity.class);
                alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alert.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(alert);
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        // Any real HTTP status, 100 or higher, hides progress; a value below 100 leaves it
        // visible.
        if (responseCode >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onError(String message) {
        // Only logged: progress is hidden only if onResponseCode ran first.
        FileLogger.getInstance().log("confirmVerificationCode failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
