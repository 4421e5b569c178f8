/*
 * Handles the reply to starting a call. A 200 marks the call Calling, replaces the poll timer with
 * one running StartCallTask and records lastActionTime. A non-200 reply or a transport error fails
 * the call and reports an empty error. The exception is an error body with Id 2, which reports
 * onSessionExpired and returns before the call is failed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class StartCallListener implements ResponseListener {
final WeyiConnection connection;

StartCallListener(WeyiConnection connection) {
this.connection = connection;
}

@Override
public void onResponse(final int responseCode, String responseText) {
if (responseCode != 200) {
if (responseText != null) {
JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
JSONObject jsonObject = (JSONObject)jsonBuilder.parseJson(responseText);
if (!jsonObject.isNull("Id")) {
try {
if (jsonObject.getInt("Id") == 2) {
connection.eventListener.onSessionExpired();
return;
}
} catch (JSONException e) {
connection.logError(e, null, false, false);
}
}
}

connection.failCall();
String message = "";
connection.eventListener.onError(message);
} else {
// Cancelling the previous timer keeps a single poll: the first video-engine check comes 3 s after
// the reply, then every 3 s.
if (connection.pollTimer != null) {
connection.pollTimer.cancel();
}

connection.state = CallState.Calling;
connection.pollTimer = new Timer();
connection.pollTimer.schedule(new StartCallTask(this), 3000L, 3000L);
// lastActionTime marks, in epoch milliseconds, when this poll started.
connection.lastActionTime = System.currentTimeMillis();
}

}

@Override
public void onResponseCode(int responseCode) {
}

@Override
public void onError(final String errorMsg) {
FileLogger.getInstance().log("startCallProcess onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
connection.failCall();
String message = "";
connection.eventListener.onError(message);
}
}
