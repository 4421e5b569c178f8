/*
 * Handles the reply to the PUT Client/Register/Done notification. The reply first goes through the
 * owner's shared response handling. After that only the response code is used and the body is
 * ignored. A failed request is logged as an error, and trial mode stays as it was.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

/**
 * Response receiver for registration done notification
 */
class RegistrationDoneListener implements ResponseListener {

    final AccountManager owner;

    RegistrationDoneListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, "Client/Register/Done", HttpMethod.PUT);
        // Trial mode is left only on 200. Any other code leaves it set and is logged
        // only in debug mode.
        if (responseCode == 200) {
            owner.apiClient.setTrial(false);
            if (owner.debug) {
                FileLogger.getInstance().log("Registration Done Notification ResponseCode: " + responseCode, 'i',"Acme-AcmeLogin......",false);
            }
        } else {
            if (owner.debug) {
                FileLogger.getInstance().log("Problem with Registration Done Notification. ResponseCode: " + responseCode, 'i',"Acme-AcmeLogin......",false);
            }
        }
    }

    /**
     * The status code is not acted on early; all handling happens in onResponse.
     */
    @Override
    public void onResponseCode(int responseCode) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("clientRegistrationComplete failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
