/*
 * Turns the response to a GET for the FAQ address into UI. The request is logged through the
 * owning ClientProfileManager, the body is parsed with JsonBuilder, and the resulting object
 * decides which activity starts. A Content value opens FAQWebViewActivity with that address, and a
 * Description value opens AlertDialogActivity with the server's text. A missing body, an
 * unrecognised body or a JSON error each open AlertDialogActivity with a localized fallback.
 * onResponseCode hides the owner's progress indicator, and onError writes only to the file log.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.FAQWebViewActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

class FaqUrlListener implements ResponseListener {

    final ClientProfileManager owner;
    /**
     * Address that was requested, passed to logRequest so the log shows which endpoint answered.
     */
    final String url;

    FaqUrlListener(final ClientProfileManager owner, String url) {

        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(int status, String result) {

        owner.logRequest(status, result, url, HttpMethod.GET);

        if (result == null) { // Handle null result

            if(owner.verbose) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...",
                        'i', "Acme-AcmeProfile....", false);
            }

            // No response received, show alert dialog
            Intent i = new Intent(owner.context, AlertDialogActivity.class);
            i.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources()
                    .getString(R.string.text_session_warning_title)));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started through owner.activity although the intent was built with owner.context, so
            // both references must be set before a response arrives.
            owner.activity.startActivity(i);
        }
        else {

            // Use JsonBuilder() to parse the JSON to get a result in the form of an Object
            Object parsedObj = (new JsonBuilder(owner.context)).parseJson(result);

            // The body must parse to a JSON object. Anything else is treated as an empty object,
            // so it reaches the unrecognised-response branch below.
            JSONObject urlObj = parsedObj instanceof JSONObject ? (JSONObject) parsedObj : new JSONObject();

            try {

                // isNull is true both when the key is absent and when it holds JSON null, so
                // either case falls through to the Description check; Content wins when both keys
                // are present.
                if (!urlObj.isNull("Content")) {

                    if (owner.verbose) {
                        FileLogger.getInstance().log("FAQ Url received: " + urlObj.getString("Content"),
                                'i', "Acme-AcmeProfile....", false);
                    }

                    Intent webIntent = new Intent(owner.context, FAQWebViewActivity.class);
                    webIntent.putExtra("1009", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.settings_5)));
                    webIntent.putExtra("1008", urlObj.getString("Content"));
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.activity.startActivity(webIntent);
                }
                else if (!urlObj.isNull("Description")) { // Server returned error

                    if (owner.verbose) {
                        FileLogger.getInstance().log("No content found...",
                                'i', "Acme-AcmeProfile....", false);
                    }

                    // With both fields present, the dialog text is Description, a newline, then
                    // AdditionalInfo; for example {"Description":"Not found","AdditionalInfo":"Try
                    // later"} gives "Not found\nTry later".
                    if (!urlObj.isNull("AdditionalInfo")) { // There is additional information in the message

                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.putExtra("1001", urlObj.get("Description").toString() +
                                "\n" + urlObj.get("AdditionalInfo").toString());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.activity.startActivity(i);
                    }
                    else { // Show only description

                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.putExtra("1001", urlObj.get("Description").toString());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.activity.startActivity(i);
                    }
                }
                else { // Unrecognized JSON response received

                    if(owner.verbose) {
                        FileLogger.getInstance().log("Failed to properly identify JSON response...",
                                'i', "Acme-AcmeProfile....", false);
                    }

                    // Reached for an object with neither Content nor Description, including the
                    // empty object substituted for a non-object body such as a JSON array.
                    Intent i = new Intent(owner.context, AlertDialogActivity.class);
                    i.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources()
                            .getString(R.string.unknown_error)));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.activity.startActivity(i);
                }
            }
            catch (JSONException e1) {

                // get and getString can throw JSONException; the error is logged and the user
                // still sees the generic unknown-error dialog instead of nothing.
                owner.logError(e1, null, false, false);

                Intent i = new Intent(owner.context, AlertDialogActivity.class);
                i.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources()
                        .getString(R.string.unknown_error)));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.activity.startActivity(i);
            }
        }
    }

    @Override
    public void onResponseCode(int status) {

        // Every HTTP status is 100 or more, so any real response code hides the progress
        // indicator; a smaller value, such as 0, leaves it shown.
        if (status >= 100) {

            owner.hideProgress();
        }
    }

    @Override
    public void onError(String result) {

        // Transport failures only reach the file log; no dialog is shown and the progress
        // indicator is not hidden here.
        FileLogger.getInstance().log("getFAQWebUrl failed: " + result,
                'e', "Acme-AcmeProfile....", true);
    }
}
