/*
 * Handles the reply to a service request made while an AlertFinishDialog is shown. A 200 reply
 * with a URL stores it as baseUrl, raises onCallCancelled and starts the waiting poll, and an
 * expired session (Id 2) is reported as such. Every other outcome ends in onNoProviders, including
 * a missing body, a missing URL and a transport error.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

class RequestServiceCallback implements ResponseListener {
    private final WeyiConnection connection;
    private final AlertFinishDialog dialog;

    RequestServiceCallback(WeyiConnection connection, AlertFinishDialog dialog) {
        this.connection = connection;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        // This is checked before the status, so even a 200 without a body counts as no providers.
        if (responseString == null) {
            connection.eventListener.onNoProviders();
            return;
        }
        if (statusCode != HttpURLConnection.HTTP_OK) {
            JsonBuilder builder = new JsonBuilder(connection.context);
            JSONObject failedResult = (JSONObject) builder.parseJson(responseString);
            // An "Id" of 2 is reported as an expired session instead of a plain failure. Any other Id, or
            // an unreadable one, falls through to onNoProviders.
            if (!failedResult.isNull("Id")) {
                try {
                    int result = failedResult.getInt("Id");
                    if (result == 2) {
                        connection.eventListener.onSessionExpired();
                        return;
                    }
                } catch (JSONException e) {
                    connection.logError(e, null, false, false);
                }
            }
            connection.eventListener.onNoProviders();

            return;
        }

        JsonBuilder builder = new JsonBuilder(connection.context);
        JSONObject result = (JSONObject) builder.parseJson(responseString);
        // isNull is true both for an absent key and for a JSON null, so {"URL":null} also means no
        // providers.
        if (result.isNull("URL")) {
            connection.eventListener.onNoProviders();
        } else {
            try {
                connection.baseUrl = result.getString("URL");
                connection.eventListener.onCallCancelled();
                connection.startWaitingPoll();
            } catch (JSONException e) {
                connection.eventListener.onNoProviders();
                connection.logError(e, null, false, false);
            }
        }
    }

    @Override
    public void onResponseCode(int code) {
        // Any HTTP status of 100 or higher closes the dialog. A lower code such as 0 leaves it
        // open, and onError does not close it here.
        if (code >= 100) dialog.dismiss();
    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("requestService onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.eventListener.onNoProviders();
    }
}
