/*
 * Handles the response to deleting one of the client's languages. After logging and the
 * invalid-token check, a 200 response is announced to in-process receivers as a local broadcast
 * that carries the removed language id; failures are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

class DeleteLanguageListener implements ResponseListener {

    final ClientProfileManager owner;
    /**
     * Id of the language this request removes, kept from construction so the success broadcast can
     * report it.
     */
    final int languageId;

    DeleteLanguageListener(final ClientProfileManager owner, int languageId) {
        super();
        this.owner = owner;
        this.languageId = languageId;
    }

    @Override
    public void onResponse(int status, String result) {

        owner.logRequest(status, result, "Client/LanguageDelete", HttpMethod.POST);

        // handleInvalidToken runs first for every status, and the broadcast needs both a valid
        // token and status 200, so a 404 sends nothing.
        if (!owner.handleInvalidToken(status, result) && status == 200) { // Check to ensure token is valid

            // Language removed, notify listeners
            Intent replaceClientSkillIntent = new Intent("com.galtevex.weyiandroid.customer.removedLanguageSkill");
            // Receivers ignore a removal broadcast without extras.
            replaceClientSkillIntent.putExtra("LanguageId", languageId);
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(replaceClientSkillIntent);
        }
    }

    @Override
    public void onResponseCode(int status) {
    }

    @Override
    public void onError(String result) {

        FileLogger.getInstance().log("deleteClientLanguage failed: " + result,
                'e', "Acme-AcmeProfile....", true);
    }
}
