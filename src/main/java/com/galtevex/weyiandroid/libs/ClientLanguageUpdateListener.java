/*
 * Handles the result of the client language PUT for a ClientProfileManager. Each response is
 * logged through the owner and passed to the owner's invalid-token check, while a transport
 * failure is only written to the file log.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

class ClientLanguageUpdateListener implements ResponseListener {

        final ClientProfileManager owner;

        ClientLanguageUpdateListener(final ClientProfileManager owner) {

        super();
        this.owner = owner;

        }

        @Override
        public void onResponse(int status, String result) {

        // Logging comes before the token check, so every response is recorded, rejected ones
        // included.
        owner.logRequest(status, result, "Client/Language/", HttpMethod.PUT);

        if (!owner.handleInvalidToken(status, result)) { // Check to ensure token is valid

        if (status == 200) {

        }
        }
        }

        @Override
        public void onResponseCode(int status) {
        }

        @Override
        public void onError(String result) {

        FileLogger.getInstance().log("updateClientLanguage failed: " + result,
        'e', "Acme-AcmeProfile....", true);
        }
    }
