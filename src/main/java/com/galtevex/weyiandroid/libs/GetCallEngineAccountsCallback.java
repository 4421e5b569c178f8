/*
 * Handles the call-engine account reply. Error replies report an expired session (Id 2), raise
 * onError for status 0 and stop polling for 400, while any other error leaves the poll running. A
 * 200 reply does one of three things: it ends everything when the body has Killed, it waits for
 * the next poll while Caller or Listener is missing, or it stores the listener's AccountNumber in
 * userKey, stops polling and starts the audio call.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class GetCallEngineAccountsCallback implements ResponseListener {
    private final WeyiConnection connection;

    GetCallEngineAccountsCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        if (statusCode != HttpURLConnection.HTTP_OK) {
            if (responseString != null) {
                JsonBuilder builder = new JsonBuilder(connection.context);
                JSONObject failedResult = (JSONObject) builder.parseJson(responseString);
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
            }
            if (statusCode == 0) {
                connection.eventListener.onError("");
            }
            if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                connection.pollTimer.cancel();
            }
            return;
        }
        // A 200 with no body does nothing and leaves pollTimer running.
        if (responseString == null) return;

        JsonBuilder builder = new JsonBuilder(connection.context);
        JSONObject result = (JSONObject) builder.parseJson(responseString);
        if (!result.isNull("Killed")) {
            connection.failCall();
            connection.eventListener.onError("");
            connection.stopAllCalls();
            return;
        }
        // Caller is only checked, never read, and both keys must be present before the call can
        // start.
        if (result.isNull("Caller") || result.isNull("Listener")) return;
        try {

            JSONObject listener = result.getJSONObject("Listener");
            connection.userKey = listener.getString("AccountNumber");

            // Reached only if AccountNumber was read. A missing one throws at the line above and
            // is logged, and the timer keeps polling.
            connection.pollTimer.cancel();
            connection.startAudioCall();

        } catch (JSONException e) {
            connection.logError(e, null, false, false);
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("getCallEngineAccounts onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.eventListener.onError("");
    }
}
