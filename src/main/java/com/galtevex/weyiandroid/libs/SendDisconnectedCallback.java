package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Handles the reply to the disconnected notice. Only an Id of 2 is acted on, as an expired session.
 */
class SendDisconnectedCallback implements ResponseListener {
    private final WeyiConnection connection;

    SendDisconnectedCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        // Success and other failures both end without further action.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            if (responseString != null) {
                JsonBuilder builder = new JsonBuilder(connection.context);
                Object parsed = builder.parseJson(responseString);
                JSONObject failedResult = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
                if (!failedResult.isNull("Id")) {
                    try {
                        int result = failedResult.getInt("Id");
                        if (result == 2) {
                            // An expired session is reported. The call is not failed here.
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
        // Logs the error and shows an empty message. Call state is unchanged.
        FileLogger.getInstance().log("sendDisConnected onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.eventListener.onError("");
    }
}
