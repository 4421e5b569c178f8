package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Handles the reply to the disconnect notification. Only an Id of 2 is acted on, as a conflict.
 */
class SendDisconnectNotifyCallback implements ResponseListener {
    private final WeyiConnection connection;

    SendDisconnectNotifyCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        // Non-200 replies without a conflict Id are ignored.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            if(responseString != null) {
                JsonBuilder builder = new JsonBuilder(connection.context);
                JSONObject failedResult = (JSONObject) builder.parseJson(responseString);
                if (!failedResult.isNull("Id")) {
                    try {
                        int result = failedResult.getInt("Id");
                        if (result == 2) {
                            // A conflict is reported. No other state changes here.
                            connection.eventListener.onRequestConflict();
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
        // Logs under the same label as SendDisconnectedCallback, then shows an empty message.
        FileLogger.getInstance().log("sendDisConnected onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.eventListener.showMessage("");
    }
}
