/*
 * Handles the response to the system language POST at a caller-supplied address. The response is
 * logged through the owning ClientProfileManager with that address and passed to its invalid-token
 * check, while a transport failure goes only to the file log.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

class SystemLanguageUpdateListener implements ResponseListener {

        final ClientProfileManager owner;
        /**
         * Address the POST went to, used only to label the logged request.
         */
        final String url;

        SystemLanguageUpdateListener(final ClientProfileManager owner, String url) {

        super();
        this.owner = owner;
        this.url = url;
        }

        @Override
        public void onResponse(int status, String result) {

        owner.logRequest(status, result, url, HttpMethod.POST);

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

        FileLogger.getInstance().log("updateSystemLanguage failed: " + result,
        'e', "Acme-AcmeProfile....", true);
        }
    }
