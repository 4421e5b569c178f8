/*
 * Fetches the wallet balance and reports it only by local broadcast. requestBalance sends the GET
 * with this object as its listener. onResponse reads the Balance field into the public balance
 * field and then broadcasts either the retrieved or the failed action.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.settings.AppSettings;

import org.json.JSONObject;

/**
 * Asks the service for the client's balance (Client/Wallet/Balance) and broadcasts
 * CLIENT_BANLANCERETRIEVED, or CLIENT_BANLANCERIEVEFAILED when no balance came back.
 */
public class WalletPresenter implements ResponseListener {
    private final Context context;
    private final AppSettings apiClient;
    /**
     * Keeps the last balance that was read. A failed request leaves the previous value in place.
     */
    public String balance = "";

    public WalletPresenter(Context context, Activity activity) {
        this.context = context;
        this.apiClient = new AppSettings(context, activity);
    }

    public void requestBalance() {
        apiClient.sendGetRequest(this, "Client/Wallet/Balance");
    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // Starts as the failed action, so any path that does not find a Balance broadcasts
        // failure.
        String action = "com.galtevex.weyiandroid.customer.CLIENT_BANLANCERIEVEFAILED";
        try {
            if (response != null && responseCode < 300) {
                JSONObject obj = new JSONObject(response);
                if (!obj.isNull("Balance")) {
                    balance = obj.getString("Balance");
                    action = "com.galtevex.weyiandroid.customer.CLIENT_BANLANCERETRIEVED";
                }
            }
        } catch (Exception e) {
            FileLogger.getInstance().log("Balance reply not read: " + e, 'e', "Weyi-WalletPresenter", true);
        }
        // Sent exactly once for every response, whether it succeeded or not.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @Override
    public void onError(String message) {
        // Transport errors are only logged and send no broadcast.
        FileLogger.getInstance().log("Balance request failed: " + message, 'e', "Weyi-WalletPresenter", true);
    }
}
