/*
 * Handles the server's reply to a call-again request. A non-200 reply either reports an expired
 * session (body Id 2) or fails the call and raises onError. A 200 reply moves the connection to
 * Calling and starts a Timer whose CallAgainTimerTask calls checkCallEngine every three seconds.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class CallAgainCallback implements ResponseListener {
    /**
     * Shared with CallAgainTimerTask, which reaches checkCallEngine through this field.
     */
    final WeyiConnection connection;

    CallAgainCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int statusCode, String responseString) {
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // With no body, the call fails without checking for an expired session.
            if (responseString != null) {
                JsonBuilder builder = new JsonBuilder(connection.context);
                JSONObject failedResult = (JSONObject) builder.parseJson(responseString);
                if (!failedResult.isNull("Id")) {
                    try {
                        int result = failedResult.getInt("Id");
                        // Id 2 reports an expired session instead of failing the call.
                        if (result == 2) {
                            connection.eventListener.onSessionExpired();
                            return;
                        }
                    } catch (JSONException e) {
                        // An Id that is not an int, e.g. "abc", is only logged, and the call is
                        // then failed below like any other error.
                        connection.logError(e, null, false, false);
                    }

                }
            }
            connection.failCall();
            connection.eventListener.onError("");
            return;
        }
        // A cancelled Timer accepts no new tasks, so any earlier poll is stopped here and a new
        // Timer is made below; without the cancel, two polls would run at once.
        if (connection.pollTimer != null) connection.pollTimer.cancel();
        connection.state = CallState.Calling;
        connection.pollTimer = new Timer();
        // The first run comes 3000 ms after this reply, then one about every 3000 ms, e.g. at 3 s,
        // 6 s and 9 s.
        connection.pollTimer.schedule(new CallAgainTimerTask(this), 3000, 3000);
        connection.lastActionTime = System.currentTimeMillis();
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("CallAgain onError: " + error, 'e', "Acme-WeyiConnection." , true);
        connection.failCall();
        connection.eventListener.onError("");
    }
}
