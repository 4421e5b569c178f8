/*
 * Handles the server reply to accepting a provider. A 200 builds the connection's VideoClient
 * around an AcceptCallbackListener and starts it. Any other code reports onAcceptFailed, unless
 * the error body's Id is 2, which reports onSessionExpired instead. A transport error is logged
 * and reported as onNoProviders.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class AcceptProviderListener implements ResponseListener {
    final WeyiConnection connection;
    /**
     * AcceptCallbackListener passes this provider to onProviderSelected once the video client
     * connects.
     */
    final Place provider;

    AcceptProviderListener(WeyiConnection connection, Place provider) {
        this.connection = connection;
        this.provider = provider;
    }

    @Override
    public void onResponse(final int responseCode, String responseText) {
        if (responseCode != 200) {
            if (responseText != null) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.context);
                JSONObject jsonObject = (JSONObject) jsonBuilder.parseJson(responseText);
                if (!jsonObject.isNull("Id")) {
                    // An Id that is not an integer is logged and falls through to onAcceptFailed.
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

            connection.eventListener.onAcceptFailed();
        } else {
            // This replaces connection.twilioSetup, and AcceptCallbackListener reads it back
            // through this listener to connect the access manager and create the conversations
            // client.
            connection.twilioSetup = new VideoClient(connection.context, connection.activity, new AcceptCallbackListener(this));
            connection.twilioSetup.initConversations();
        }

    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onError(final String errorMsg) {
        FileLogger.getInstance().log("acceptProvider onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
        connection.eventListener.onNoProviders();
    }
}
