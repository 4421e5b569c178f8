/*
 * Handles the reply to a registration cancel request. Each reply is first passed to the owner's
 * shared response handling for the POST Client/RegisterCancel path, and then the API client's
 * token is set to empty. A failed request is logged as an error and clears the token in the same
 * way.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

/**
 * Response receiver for cancel registration request
 */
class CancelRegistrationListener implements ResponseListener {

    final AccountManager owner;

    CancelRegistrationListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, "Client/RegisterCancel", HttpMethod.POST);
        owner.apiClient.setToken("");
    }

    @Override
    public void onResponseCode(int responseCode) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("cancelRegistration failed: " + message, 'e', "Acme-AcmeLogin......", true);
        owner.apiClient.setToken("");
    }
}
