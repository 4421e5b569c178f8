/*
 * Completes a sign-out request by clearing the API client's token, whether the server replied or
 * the request failed.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.FileLogger;

class SignOutCallback implements ResponseListener {

    final AccountManager owner;

    SignOutCallback(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The reply is reported under the fixed path "Client/Logout/".
        owner.onResponse(responseCode, response, "Client/Logout/", HttpMethod.POST);
        // The token is cleared without looking at the code or body.
        owner.apiClient.setToken("");
    }

    /**
     * This callback never hides progress.
     */
    @Override
    public void onResponseCode(int responseCode) {
        //Do nothing
    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("signOut failed: " + error, 'e', "Acme-AcmeLogin......", true);
        // The token is cleared on error too, so the local sign-out happens regardless of the
        // server.
        owner.apiClient.setToken("");
    }
}
