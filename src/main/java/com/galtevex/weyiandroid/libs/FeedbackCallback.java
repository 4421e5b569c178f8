/*
 * Handles the reply to the client-feedback POST made by RatingSummary.sendFeedback. A 200 status
 * finishes at once through owner.callback.onDone, whatever the body. Any other status shows an
 * alert activity whose text depends on the body. A null body gets the session warning, and a body
 * that is not an object or lacks Description gets the unknown-error text. Otherwise the alert
 * shows the server's Description, followed by AdditionalInfo when present, and onDone is never
 * called on these non-200 paths.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackCallback implements ResponseListener {
    final RatingSummary owner;

    FeedbackCallback(RatingSummary ratingSummary) {
        this.owner = ratingSummary;
    }

    @Override
    public void onResponse(int responseCode, String responseText) {
        RatingSummary.logRequestFor(this.owner, responseCode, responseText, "Client/Feedback", HttpMethod.POST);
        // The status test comes before the null check, so a 200 with a null body still counts as
        // success and nothing is parsed.
        if (responseCode == 200) {
            this.owner.callback.onDone();
        } else if (responseText == null) {
            if (this.owner.verbose) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeRatingSumma", false);
            }
            Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.owner.activity.getResources().getString(R.string.text_session_warning_title)));
            this.owner.activity.startActivity(intent);
        } else {
            // Expects an object reply. Any other reply is treated like one without Description,
            // and JSONException from the reads below is caught.
            Object parsed = new JsonBuilder(this.owner.context).parseJson(responseText);
            // Arrays, plain text and anything else not parsed to a JSONObject become null here and
            // take the unknown-error branch.
            JSONObject parseJson = parsed instanceof JSONObject ? (JSONObject) parsed : null;
            try {
                if (parseJson == null || parseJson.isNull("Description")) {
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeRatingSumma", false);
                    }
                    Intent intent2 = new Intent(this.owner.context, AlertDialogActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.owner.activity.getResources().getString(R.string.unknown_error)));
                    this.owner.activity.startActivity(intent2);
                } else if (parseJson.isNull("AdditionalInfo")) {
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log("Feedback failed on Server side...", 'i', "Acme-AcmeRatingSumma", false);
                    }
                    Intent intent3 = new Intent(this.owner.context, AlertDialogActivity.class);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Description is converted with toString, so a number or nested object is
                    // shown in its JSON text form.
                    intent3.putExtra("1001", parseJson.get("Description").toString());
                    this.owner.activity.startActivity(intent3);
                } else {
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log("Feedback failed on Server side...", 'i', "Acme-AcmeRatingSumma", false);
                    }
                    Intent intent4 = new Intent(this.owner.context, AlertDialogActivity.class);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Example: {"Description":"Rejected","AdditionalInfo":"Too long"} shows
                    // "Rejected", a line break, then "Too long".
                    intent4.putExtra("1001", new StringBuilder(String.valueOf(parseJson.get("Description").toString())).append("\n").append(parseJson.get("AdditionalInfo").toString()).toString());
                    this.owner.activity.startActivity(intent4);
                }
            } catch (JSONException e) {
                // The JSONException is reported as non-fatal, and the user still sees the
                // unknown-error alert, again without onDone.
                RatingSummary.reportErrorFor(this.owner, e, null, false, false);
                Intent intent5 = new Intent(this.owner.context, AlertDialogActivity.class);
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent5.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.owner.activity.getResources().getString(R.string.unknown_error)));
                this.owner.activity.startActivity(intent5);
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        // A code of 100 or more, which covers every HTTP status class including 200, calls
        // onFatalError; smaller values are ignored.
        if (responseCode >= 100) {
            this.owner.onFatalError();
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Only logs the failure; no alert is shown and owner.callback is not called.
        FileLogger.getInstance().log(new StringBuilder(String.valueOf("postClientFeedback failed: ")).append(errorMsg).toString(), 'e', "Acme-AcmeRatingSumma", true);
    }
}
