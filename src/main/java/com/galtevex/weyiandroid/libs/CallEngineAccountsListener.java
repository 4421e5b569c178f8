/*
 * Handles the reply that reports the call engine accounts. A 200 with Killed fails the call,
 * reports an error and stops all calls. A 200 with both Caller and Listener stores the listener's
 * AccountNumber as userKey, stops polling and calls onRequestFailed. Non-200 replies report
 * session expiry for Id 2, an error for code 0, and cancel the poll timer for 400.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class CallEngineAccountsListener implements ResponseListener {
final WeyiConnection connection;

CallEngineAccountsListener(WeyiConnection connection) {
this.connection = connection;
}

@Override
public void onResponse(final int responseCode, String responseText) {
if (responseCode != 200) {
if (responseText != null) {
JsonBuilder errorJson = new JsonBuilder(connection.context);
JSONObject errorObject = (JSONObject)errorJson.parseJson(responseText);
if (!errorObject.isNull("Id")) {
try {
if (errorObject.getInt("Id") == 2) {
connection.eventListener.onSessionExpired();
return;
}
} catch (JSONException e) {
connection.logError(e, null, false, false);
}
}
}

// Codes 0 and 400 are checked separately; any other non-200 code raises no callback.
if (responseCode == 0) {
String message = "";
connection.eventListener.onError(message);
}

if (responseCode == 400) {
connection.pollTimer.cancel();
}
} else if (responseText != null) {
JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
JSONObject jsonObject = (JSONObject)jsonBuilder.parseJson(responseText);
if (!jsonObject.isNull("Killed")) {
connection.failCall();
String message = "";
connection.eventListener.onError(message);
connection.stopAllCalls();
} else if (!jsonObject.isNull("Caller") && !jsonObject.isNull("Listener")) {
try {
JSONObject listener = jsonObject.getJSONObject("Listener");
connection.userKey = listener.getString("AccountNumber");
connection.pollTimer.cancel();
connection.onRequestFailed();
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
FileLogger.getInstance().log("getCallEngineAccounts onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
String message = "";
connection.eventListener.onError(message);
}
}
