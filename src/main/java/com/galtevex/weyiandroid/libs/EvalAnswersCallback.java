/*
 * Handles the server's reply to the evaluation-answers POST made by RatingSummary.submitAnswers.
 * Every reply is first passed to the owner's request logger. A null reply text opens an alert
 * activity with the session-warning title and ends there. Any other reply may store its Content
 * value in owner.webAddress and then calls owner.callback.onDone. onResponseCode and onError react
 * only to a status code or an error message.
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

class EvalAnswersCallback implements ResponseListener {
    final RatingSummary owner;

    EvalAnswersCallback(RatingSummary ratingSummary) {
        this.owner = ratingSummary;
    }

    @Override
    public void onResponse(int responseCode, String responseText) {
        RatingSummary.logRequestFor(this.owner, responseCode, responseText, "Client/Request/EvalQuestion", HttpMethod.POST);
        if (responseText == null) {
            if (this.owner.verbose) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeRatingSumma", false);
            }
            Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
            // The alert is started through the activity with FLAG_ACTIVITY_NEW_TASK set, and no
            // onDone follows on this path.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.owner.activity.getResources().getString(R.string.text_session_warning_title)));
            this.owner.activity.startActivity(intent);
        } else {
            // Expects an object reply. Any other reply is treated as an empty object, and
            // JSONException from the reads below is caught.
            Object parsed = new JsonBuilder(this.owner.context).parseJson(responseText);
            JSONObject parseJson = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            try {
                // isNull is true both for a missing key and for a JSON null, so {"Content":null}
                // falls through to the Description checks.
                if (!parseJson.isNull("Content")) {
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log("Content received...", 'd', "Acme-AcmeRatingSumma", false);
                    }
                    this.owner.webAddress = parseJson.getString("Content");
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log(new StringBuilder(String.valueOf("Web address stored: ")).append(this.owner.webAddress).toString(), 'd', "Acme-AcmeRatingSumma", false);
                    }
                } else if (parseJson.isNull("Description")) {
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeRatingSumma", false);
                    }
                } else if (this.owner.verbose) {
                    FileLogger.getInstance().log("No Content found...", 'd', "Acme-AcmeRatingSumma", false);
                }
            } catch (JSONException e) {
                RatingSummary.reportErrorFor(this.owner, e, null, false, false);
            }
            // Runs for every non-null reply, whether an address was stored or not, and also after
            // a caught JSONException.
            this.owner.callback.onDone();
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
        // Only logs the message; owner.callback is not notified from here.
        FileLogger.getInstance().log(new StringBuilder(String.valueOf("postEvaluationAnswers failed: ")).append(errorMsg).toString(), 'e', "Acme-AcmeRatingSumma", true);
    }
}
