/*
 * Checks the reply to the disconnect notification for an expired session and otherwise does
 * nothing with it. A request that fails outright is logged through FileLogger and raised as
 * onError with an empty message.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Handles the reply to the disconnect notification. Only an Id of 2 is acted on, as an expired session.
 */
class SendDisconnectNotifyCallback implements ResponseListener {
    private final WeyiConnection connection;

    SendDisconnectNotifyCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        // Non-200 replies without Id 2 are ignored.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            if(responseString != null) {
                JsonBuilder builder = new JsonBuilder(connection.context);
                Object parsed = builder.parseJson(responseString);
                // A parse result that is not a JSON object, such as an array or null, becomes an
                // empty object whose isNull("Id") is true, so the reply is dropped instead of
                // failing on a cast.
                JSONObject failedResult = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
                if (!failedResult.isNull("Id")) {
                    try {
                        int result = failedResult.getInt("Id");
                        if (result == 2) {
                            // An expired session is reported. No other state changes here.
                            connection.eventListener.onSessionExpired();
                            return;
                        }
                    } catch (JSONException e) {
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
        // Failure of the request itself, unlike an error reply, is passed on as onError.
        FileLogger.getInstance().log("sendDisConnected onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.eventListener.onError("");
    }
}
