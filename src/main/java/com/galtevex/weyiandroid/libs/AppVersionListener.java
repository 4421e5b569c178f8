/*
 * Handles the reply to the app-version PUT that StartupManager.checkAppVersion sends, and turns it
 * into one StartupCallback decision or none. A 200 reply is either the plain text OK or a JSON
 * object. In the object, the ForceUpdate flag chooses between onForceUpdate, with the new version
 * and download link, and onVersionOk. A 403 reply whose Id is 2 asks for re-authentication. A null
 * body, an unhandled status or a JSON read failure gives no callback, and a transport error is
 * reported as a forced update with empty strings.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Keeps only the StartupManager whose callback, context and logError it uses.
 */
class AppVersionListener implements ResponseListener {
    final StartupManager owner;

    AppVersionListener(StartupManager owner) {
        this.owner = owner;
    }

    // Use API call to check for Minimum App Version
    @Override
    public void onResponse(int status, String response) {
        // Assure valid response
        if(response != null) {

            // Parse response
            JSONObject content;

            // Statuses other than 200 and 403 have no case, so they end without any callback.
            switch (status) {
                case 200:
                    // Plain "OK" means the version is accepted
                    if (response.equalsIgnoreCase("OK")) {
                        owner.callback.onVersionOk();
                    } else {
                        // Any body other than OK is cast to JSONObject. A missing ForceUpdate key
                        // and a JSON null both count as isNull and lead to onVersionOk.
                        content = (JSONObject) new JsonBuilder(owner.context).parseJson(response);

                        // Should be a JSONObject, check for "ForceUpdate" value
                        if (!content.isNull("ForceUpdate")) {
                            try {
                                // getString throws when AppVersion or AppDownloadLink is missing,
                                // so the catch only logs and no callback fires at all.
                                if (content.getBoolean("ForceUpdate")) {
                                    String newVersion = content.getString("AppVersion");
                                    String downloadLink = content.getString("AppDownloadLink");

                                    owner.callback.onForceUpdate(newVersion, downloadLink);
                                } else {
                                    owner.callback.onVersionOk();
                                }
                            } catch (JSONException e) {
                                owner.logError(e, null, false, false);
                            }
                        } else {
                            owner.callback.onVersionOk();
                        }
                    }
                    break;
                case 403: //Forbidden
                    // Only an Id equal to 2 triggers onReauthenticate. Any other Id, or none, ends
                    // the 403 case silently.
                    content = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                    // Reinitialize auth
                    if(!content.isNull("Id")) {
                        try {
                            if(content.getInt("Id") == 2) {
                                // Force re-authorization
                                owner.callback.onReauthenticate();
                            }
                        } catch (JSONException e){
                            owner.logError(e, null, false, false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Status-only notifications are ignored; all handling happens in onResponse.
     */
    @Override
    public void onResponseCode(int status) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("checkVersionId onError: " + message, 'e', "Weyi-PreRequest.....", true);

        // Error occurred: break the update cycle
        owner.callback.onForceUpdate("", "");
    }
}
