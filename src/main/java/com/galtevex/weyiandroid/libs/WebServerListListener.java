/*
 * Picks the server URL for a country code from the web server list reply. After the owner's shared
 * response handling, a 200 body's ServerList is scanned entry by entry, along with each entry's
 * PersonPreferredCountryList. The first CountryCode that equals the captured code, ignoring case,
 * switches the owner to that entry's URL and turns the API client's web server step off. Each
 * branch of onResponse ends with one local WEBSERVERREADY broadcast, so receivers get it whether
 * or not a server was chosen. onError only logs.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response receiver for web server list request
 */
class WebServerListListener implements ResponseListener {

    final AccountManager owner;
    final String countryCode;

    WebServerListListener(AccountManager owner, String countryCode) {
        this.owner = owner;
        this.countryCode = countryCode;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        owner.onResponse(responseCode, response, "Client/WebServerList/0", HttpMethod.GET);
        // A null or literal null body, and below any code other than 200, skips selection and
        // keeps the current URL.
        if ((response == null) || (response.equalsIgnoreCase("null"))) {
            Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
        } else {
            if (responseCode != 200) {
                Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
            } else {
                JSONObject json = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                if (!json.isNull("ServerList")) {
                    try {
                        JSONArray data = json.getJSONArray("ServerList");
                        // An empty list acts like no match: the URL does not change, the web
                        // server step stays enabled, and the broadcast is still sent.
                        if ((data != null) && (data.length() > 0)) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject serverConfig = data.getJSONObject(i);
                                // This throws when an entry lacks PersonPreferredCountryList,
                                // which ends the whole scan in the catch below, even if a later
                                // entry would match.
                                JSONArray countryList = serverConfig.getJSONArray("PersonPreferredCountryList");
                                for (int k = 0; k < countryList.length(); k++) {
                                    JSONObject config = countryList.getJSONObject(k);
                                    Log.i("ACMESERVER", config.toString());
                                    if (!config.isNull("CountryCode")) {
                                        // This local shadows the field of the same name, so the
                                        // wanted code is read through this.countryCode below.
                                        String countryCode = config.getString("CountryCode");
                                        Log.i("ACMESERVER", countryCode);
                                        // The first match wins. For example, with the code de, the
                                        // first listed country DE returns here and later entries
                                        // are never read.
                                        if (countryCode.equalsIgnoreCase(this.countryCode)) {
                                            // getString throws if the matching entry has no URL.
                                            // The catch then sends the broadcast without changing
                                            // the server.
                                            String url = serverConfig.getString("URL");
                                            owner.applyNewUrl(url);
                                            // Server selection is marked done (the next start
                                            // skips the list) only when a country match was applied.
                                            owner.apiClient.setWebserverEnabled(false);
                                            Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
                                            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
                                            // Returning here stops the fallback broadcast after
                                            // the loops from sending a second one.
                                            return;
                                        }
                                    }
                                }
                            }
                            Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
                            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
                        } else {
                            Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
                            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
                        }
                    } catch (JSONException e) {
                        // A JSON error at any point in the scan still sends the broadcast, and
                        // only the stack trace records it.
                        Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
                        e.printStackTrace();
                    }
                } else {
                    // A missing or null ServerList is treated like an empty list.
                    Intent ready = new Intent("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
                }
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("getUIElementUpdates failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
