/*
 * Handles the reply to the start-call request. Failures other than an expired session (body Id 2)
 * fail the call and raise onError. A 200 reply sets the state to Calling, polls checkCallEngine
 * through StartCallTimerTask every three seconds and records the time of this step in
 * lastActionTime.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class StartCallCallback implements ResponseListener {
    final WeyiConnection connection;

    StartCallCallback(WeyiConnection connection) {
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
                        // Id 2 reports an expired session and skips failing the call.
                        if (result == 2) {
                            connection.eventListener.onSessionExpired();
                            return;
                        }
                    } catch (JSONException e) {
                        // A non-integer Id, e.g. "abc", is only logged, and the call is then
                        // failed below like any other error.
                        connection.logError(e, null, false, false);
                    }

                }
            }
            connection.failCall();
            connection.eventListener.onError("");
            return;
        }
        // Stops any earlier poll, because a cancelled Timer accepts no new tasks and a new one is
        // made next.
        if (connection.pollTimer != null) connection.pollTimer.cancel();
        connection.state = CallState.Calling;
        connection.pollTimer = new Timer();
        // Delay and period are both 3000 ms, so the first check comes three seconds after this
        // reply.
        connection.pollTimer.schedule(new StartCallTimerTask(this), 3000, 3000);
        connection.lastActionTime = System.currentTimeMillis();
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("startCallProcess onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.failCall();
        connection.eventListener.onError("");
    }
}
