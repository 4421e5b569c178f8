/*
 * Raises events only: a transport failure is written to FileLogger at error level and raised as
 * onError(""), and replies never touch call state or timers.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Handles the reply to the calling notice. Only an expired session (Id 2) is acted on, and other failures
 * are ignored.
 */
class SendCallingCallback implements ResponseListener {
    private final WeyiConnection connection;

    SendCallingCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        // A 200 reply needs no handling, and its body is not read at all.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // With no body there is nothing to inspect, so the reply is dropped.
            if (responseString != null) {
                JsonBuilder builder = new JsonBuilder(connection.context);
                JSONObject failedResult = (JSONObject) builder.parseJson(responseString);
                if (!failedResult.isNull("Id")) {
                    try {
                        int result = failedResult.getInt("Id");
                        // Id 2 reports an expired session. Any other Id is dropped.
                        if (result == 2) {
                            connection.eventListener.onSessionExpired();
                            return;
                        }
                    } catch (JSONException e) {
                        // An Id that is not an int, e.g. "x", is only logged.
                        connection.logError(e, null, false, false);
                    }

                }
            }
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("sendCalling onError: " + error, 'e', "Acme-WeyiConnection." , true);
        // Unlike a failed reply, a failed request reaches the event listener.
        connection.eventListener.onError("");
    }
}
