/*
 * Handles each ping reply. A 200 reports onCallConnected, then reports the listener offline or
 * online from OtherPartyOffline, and stops all calls when Killed is true. A non-200 reply reports
 * an empty error unless the body's Id is 2, which reports onSessionExpired instead. A transport
 * error is logged and reported as an empty error.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class PingListener implements ResponseListener {
final WeyiConnection connection;

PingListener(WeyiConnection connection) {
this.connection = connection;
}

@Override
public void onResponse(final int responseCode, String responseText) {
if (responseCode != 200) {
if (responseText != null) {
JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
Object parsed = jsonBuilder.parseJson(responseText);
// A non-object error body is treated as an empty object, so it goes straight to onError.
JSONObject jsonObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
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

String message = "";
connection.eventListener.onError(message);
} else {
JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
JSONObject jsonObject = (JSONObject)jsonBuilder.parseJson(responseText);
// onCallConnected fires on every 200, before and regardless of the flag checks.
connection.eventListener.onCallConnected();
// A missing or null OtherPartyOffline leaves the online status unreported for this reply.
if (!jsonObject.isNull("OtherPartyOffline")) {
try {
if (jsonObject.getBoolean("OtherPartyOffline")) {
connection.eventListener.onListenerOffline();
} else {
connection.eventListener.onListenerOnline();
}
} catch (JSONException e) {
connection.logError(e, null, false, false);
}
}

if (!jsonObject.isNull("Killed")) {
try {
// Killed is read as a boolean here, whereas CallEngineAccountsListener treats any non-null Killed
// as a kill.
if (jsonObject.getBoolean("Killed")) {
connection.stopAllCalls();
}
} catch (JSONException e) {
connection.logError(e, null, false, false);
}
}
}

}

@Override
public void onResponseCode(int responseCode) {
}

@Override
public void onError(final String errorMsg) {
FileLogger.getInstance().log("pingSelector onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
String message = "";
connection.eventListener.onError(message);
}
}
