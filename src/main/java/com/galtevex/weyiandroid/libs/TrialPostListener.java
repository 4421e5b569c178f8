/*
 * Receives the result of posting trial data and ignores every reply, whatever its code or body.
 * Only a failed request leaves a trace, as an error entry in the file log.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Response receiver for posting trial data
 */
class TrialPostListener implements ResponseListener {

    final AccountManager owner;

    TrialPostListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int responseCode, String response) {}

    @Override
    public void onResponseCode(int responseCode) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("postClientTrial failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
