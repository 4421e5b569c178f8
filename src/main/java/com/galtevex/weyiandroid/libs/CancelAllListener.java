/*
 * Handles the reply to cancelling all requests while an AlertFinishDialog is shown. Each path
 * dismisses the dialog and reports onConnectionFinished, with success true only for a 200 with an
 * empty body. An error body whose Id is 2 instead reports onSessionExpired and returns before the
 * dismiss in onResponse. Separately, any known status of 100 or above dismisses the dialog in
 * onResponseCode.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

import org.json.JSONException;
import org.json.JSONObject;

class CancelAllListener implements ResponseListener {
    final WeyiConnection connection;
    final AlertFinishDialog dialog;

    CancelAllListener(WeyiConnection connection, AlertFinishDialog dialog) {
        this.connection = connection;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(int responseCode, String responseText) {
        // Success needs both a 200 and an empty body (ApiRequestTask hands an empty body on as "");
        // a 200 that carries a body takes the failure path.
        if (responseCode == 200 && (responseText == null || responseText.isEmpty())) {
            dialog.dismiss();
            connection.eventListener.onConnectionFinished(connection.connectionInstance, true);
        } else {
            // The Id check runs only for non-200 codes, so a 200 carrying a body goes straight to
            // the false result.
            if (responseText != null && responseCode != 200) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
                Object parsed = jsonBuilder.parseJson(responseText);
                // A body that does not parse to a JSON object becomes an empty object, so
                // isNull("Id") is true and the reply reports false.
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

            dialog.dismiss();
            connection.eventListener.onConnectionFinished(connection.connectionInstance, false);
        }

    }

    @Override
    public void onResponseCode(int responseCode) {
        // Any status of 100 or above dismisses the dialog here; lower codes such as 0 leave
        // dismissal to the other callbacks.
        if (responseCode >= 100) {
            dialog.dismiss();
        }

    }

    @Override
    public void onError(final String errorMsg) {
        FileLogger.getInstance().log("cancelAll onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
        // This reports failure before dismissing, the reverse of the order in onResponse.
        connection.eventListener.onConnectionFinished(connection.connectionInstance, false);
        dialog.dismiss();
    }
}
