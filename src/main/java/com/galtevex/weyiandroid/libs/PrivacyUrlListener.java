/*
 * Handles the response to a GET for the privacy address. The request is logged through the owning
 * ClientProfileManager and the body is parsed with JsonBuilder. A Content value is stored in the
 * owner's shared link field and announced with a local weblinkRetrieved broadcast. A Description
 * value is shown through AlertDialogActivity, and a missing body, a non-object or unrecognised
 * body, or a JSON error opens the same dialog with a localized fallback. onResponseCode hides the
 * owner's progress indicator once a status arrives.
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

class PrivacyUrlListener implements ResponseListener {

    final ClientProfileManager owner;
    /**
     * Requested address, used only to label the logged request.
     */
    final String url;

    PrivacyUrlListener(final ClientProfileManager owner, String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(int status, String result) {

        owner.logRequest(status, result, url, HttpMethod.GET);

        // The null check comes before parsing, so a missing body never reaches JsonBuilder.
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
            owner.activity.startActivity(i);
        }
        else {

            // Use JsonBuilder() to parse the JSON to get a result in the form of an Object
            Object parsedObj = (new JsonBuilder(owner.context)).parseJson(result);

            // The body must parse to a JSON object. Anything else is treated as an empty object,
            // so it reaches the unrecognised-response branch below.
            JSONObject urlObj = parsedObj instanceof JSONObject ? (JSONObject) parsedObj : new JSONObject();

            try {

                // A key that is absent or JSON null counts as missing; Content takes priority over
                // Description when both are present.
                if (!urlObj.isNull("Content")) {

                    // The broadcast carries no extras, so the address is only available through
                    // owner.link, and a later response overwrites it.
                    owner.link = urlObj.getString("Content");

                    if (owner.verbose) {
                        FileLogger.getInstance().log("Privacy Url received: " + owner.link,
                                'i', "Acme-AcmeProfile....", false);
                    }

                    // Broadcast that the web link was retrieved
                    Intent webIntent = new Intent("com.galtevex.weyiandroid.customer.weblinkRetrieved");
                    // LocalBroadcastManager delivers only to receivers registered in this process.
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(webIntent);
                }
                else if (!urlObj.isNull("Description")) { // Server returned error

                    if (owner.verbose) {
                        FileLogger.getInstance().log("No content found...",
                                'i', "Acme-AcmeProfile....", false);
                    }

                    // For example, Description "Expired" and AdditionalInfo "Sign in again"
                    // produce the text "Expired\nSign in again".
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

                    // Also reached for a body that parsed to something other than an object, since
                    // that was replaced by an empty JSONObject.
                    Intent i = new Intent(owner.context, AlertDialogActivity.class);
                    i.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources()
                            .getString(R.string.unknown_error)));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.activity.startActivity(i);
                }
            }
            catch (JSONException e1) {

                // A JSONException from get or getString is logged and answered with the generic
                // unknown-error dialog.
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
        // indicator; lower values leave it visible.
        if (status >= 100) {

            owner.hideProgress();
        }
    }

    @Override
    public void onError(String result) {

        // Only logs; nothing here hides the progress indicator or informs the user.
        FileLogger.getInstance().log("getPrivacyWebUrl failed: " + result,
                'e', "Acme-AcmeProfile....", true);
    }
}
