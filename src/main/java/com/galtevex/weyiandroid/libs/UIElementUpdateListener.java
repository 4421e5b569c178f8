/*
 * Sends the reply to a UI element updates request, fetched from the URL given at construction,
 * through the owner's shared response handling and then into handleUiUpdateResponse.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

/**
 * Response receiver for UI element updates request
 */
class UIElementUpdateListener implements ResponseListener {

    final AccountManager owner;
    final String url;

    UIElementUpdateListener(AccountManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, url, HttpMethod.GET);
        // A null body and the literal text null in any case both become null, so
        // handleUiUpdateResponse gets one empty case. For example, a body of NULL arrives as null.
        if ((response == null) || (response.equalsIgnoreCase("null"))) {
            owner.handleUiUpdateResponse(null);
        } else {
            owner.handleUiUpdateResponse(response);
        }
    }

    @Override
    public void onResponseCode(int responseCode) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("getUIElementUpdates failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
