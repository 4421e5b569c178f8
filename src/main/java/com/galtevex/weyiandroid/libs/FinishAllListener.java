/*
 * Handles the reply to finishing all requests. A 200 is logged and leads to connection.showRating.
 * A non-200 is logged with its code and body, and it reports onSessionExpired only when the body
 * is a JSON object whose Id is 2; otherwise it raises no callback. A transport error is logged and
 * reported as onConnectionResult with false.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class FinishAllListener implements ResponseListener {
    final WeyiConnection connection;

    FinishAllListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(final int responseCode, final String responseText) {
        if (responseCode != 200) {
            FileLogger logger = FileLogger.getInstance();
            StringBuilder message = new StringBuilder();
            // Code and body are appended with no separator, so 500 with body {} logs as
            // "WEYIConnection: 500{}", and a null body appends the text null.
            logger.log(message.append("WEYIConnection: ").append(String.valueOf(responseCode)).append(responseText).toString(), 'i', "Weyi-HomeActivity...", false);
            if (responseText != null && responseCode != 200) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
                Object parsed = jsonBuilder.parseJson(responseText);
                // A body that is not a JSON object becomes null and skips the Id check, so that
                // reply is only logged.
                JSONObject jsonObject = parsed instanceof JSONObject ? (JSONObject) parsed : null;
                if (jsonObject != null && !jsonObject.isNull("Id")) {
                    try {
                        if (jsonObject.getInt("Id") == 2) {
                            connection.eventListener.onSessionExpired();
                        }
                    } catch (JSONException e) {
                        connection.logError(e, null, false, false);
                    }
                }
            }
        } else {
            FileLogger logger = FileLogger.getInstance();
            StringBuilder message = new StringBuilder();
            logger.log(message.append("WEYIConnection: ").append(String.valueOf(responseCode)).toString(), 'i', "Weyi-HomeActivity...", false);
            connection.showRating();
        }

    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onError(final String errorMsg) {
        FileLogger.getInstance().log("finishAll onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
        connection.eventListener.onConnectionResult(connection.connectionInstance, false);
    }
}
