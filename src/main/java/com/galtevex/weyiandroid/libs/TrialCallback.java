/*
 * Handles the reply to the trial request that requestTrial posts. A missing or "null" body shows
 * the session warning dialog. A JSON object with AllowedTrialCnt stores the count, clears the
 * sign-in token, keeps any stored trial token or adopts the received one, records a non-empty
 * language list and switches to any NewURL while clearing cached files, then broadcasts usage-out
 * when the count is 0 or less and ready otherwise. An object without the count but with a
 * Description shows it in a dialog; a reply that is not an object, or a JSON error, broadcasts
 * failed.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrialCallback implements ResponseListener {

    /**
     * The owning AccountManager, whose package-private client, context, activity and flags the
     * callback reads and writes directly.
     */
    final AccountManager owner;
    final String url;

    TrialCallback(AccountManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // The owner's response hook is called before any parsing, whatever the reply is.
        this.owner.onResponse(responseCode, response, this.url, HttpMethod.POST);

        // The literal text "null" counts the same as no reply at all.
        if (response == null || response.equalsIgnoreCase("null")) {
            Intent issueNotify = new Intent(this.owner.context, AlertDialogActivity.class);
            issueNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            issueNotify.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.owner.activity.getResources()
                    .getString(R.string.text_session_warning_title)));
            this.owner.activity.startActivity(issueNotify);

        } else {
            JsonBuilder builder = new JsonBuilder(this.owner.context);

            Object parsed = builder.parseJson(response);

            // JsonBuilder records whether the parsed value is an object; arrays and anything else
            // take the failed broadcast in the else branch.
            if (builder.isObject()) {
                JSONObject jsonObject = (JSONObject) parsed;

                // Save Token and number of allowed Trials into app settings
                try {
                    if (!jsonObject.isNull("AllowedTrialCnt")) {
                        int allowedTrialCount = jsonObject.getInt("AllowedTrialCnt");

                        // Both branches run the same steps and differ only in the broadcast at the
                        // end, e.g. AllowedTrialCnt 0 sends clientTrialUsageOut and 3 sends
                        // clientTrialUsageReady.
                        if (allowedTrialCount <= 0) {
                            // Store the allowed trial count
                            this.owner.apiClient.setAllowedTrialCount(allowedTrialCount);
                            // Each trial reply clears the stored sign-in token, so the device
                            // stays on the trial token.
                            this.owner.apiClient.setToken("");

                            // Take the received trial token if none is stored yet
                            String tmpTrialToken = this.owner.apiClient.getTrialToken();
                            // An existing trial token is kept; a new one is taken only when the
                            // stored one is empty or a single space. A reply without Token throws
                            // JSONException here and ends in the failed broadcast, with the count
                            // already stored.
                            if (tmpTrialToken.isEmpty() || tmpTrialToken.equalsIgnoreCase("") || tmpTrialToken.equalsIgnoreCase(" ")) {
                                this.owner.apiClient.setTrialToken(jsonObject.getString("Token"));
                                if (!tmpTrialToken.equals(jsonObject.getString("Token"))) {
                                    FileLogger.getInstance().log("Current Trial Token does NOT match received Trial Token: THIS SHOULD NEVER OCCUR!!",
                                            'e', "Acme-AcmeLogin......", true);
                                }
                            }

                            // Check if we got the Language List from the server
                            if (!jsonObject.isNull("LanguageList")) {
                                // getJSONArray throws JSONException if LanguageList is not an
                                // array, which also leads to the failed broadcast.
                                JSONArray languageListArray = jsonObject.getJSONArray("LanguageList");
                                if (languageListArray.length() > 0) {
                                    this.owner.languageListReceived = true;
                                }
                            }

                            // Check if we received a URL from the server
                            if (!jsonObject.isNull("NewURL")) {
                                // applyNewUrl sets any NewURL text without checking its prefix;
                                // the cached JSON and text block files are then cleared.
                                String newUrl = jsonObject.getString("NewURL");

                                // Switch to new URL
                                this.owner.applyNewUrl(newUrl);

                                // Clear the cached data
                                JsonFileStore jsonStore = new JsonFileStore(this.owner.context, true);
                                jsonStore.clearCache();
                                TextBlockCache textBlockCache = new TextBlockCache(this.owner.context, true);
                                textBlockCache.clearFiles();
                            }

                            // No trials left
                            Intent trialCount0Intent = new Intent("com.galtevex.weyiandroid.customer.clientTrialUsageOut");
                            // The broadcast goes out only after the count, token, language flag
                            // and URL have all been handled.
                            LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(trialCount0Intent);
                        } else {
                            // Store the allowed trial count
                            this.owner.apiClient.setAllowedTrialCount(allowedTrialCount);
                            this.owner.apiClient.setToken("");

                            // Take the received trial token if none is stored yet
                            String tmpTrialToken = this.owner.apiClient.getTrialToken();
                            if (tmpTrialToken.isEmpty() || tmpTrialToken.equalsIgnoreCase("") || tmpTrialToken.equalsIgnoreCase(" ")) {
                                this.owner.apiClient.setTrialToken(jsonObject.getString("Token"));
                                if (!tmpTrialToken.equals(jsonObject.getString("Token"))) {
                                    FileLogger.getInstance().log("Current Trial Token does NOT match received Trial Token: THIS SHOULD NEVER OCCUR!!",
                                            'e', "Acme-AcmeLogin......", true);
                                }
                            }

                            // Check if we got the Language List from the server
                            if (!jsonObject.isNull("LanguageList")) {
                                JSONArray languageListArray = jsonObject.getJSONArray("LanguageList");
                                if (languageListArray.length() > 0) {
                                    this.owner.languageListReceived = true;
                                }
                            }

                            // Check if we received a URL from the server
                            if (!jsonObject.isNull("NewURL")) {
                                String newUrl = jsonObject.getString("NewURL");

                                // Switch to new URL
                                this.owner.applyNewUrl(newUrl);

                                // Clear the cached data
                                JsonFileStore jsonStore = new JsonFileStore(this.owner.context, true);
                                jsonStore.clearCache();
                                TextBlockCache textBlockCache = new TextBlockCache(this.owner.context, true);
                                textBlockCache.clearFiles();
                            }

                            // Trials left, proceed
                            Intent trialTokenIntent = new Intent("com.galtevex.weyiandroid.customer.clientTrialUsageReady");
                            LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(trialTokenIntent);
                        }
                    }
                    else {
                        // Without AllowedTrialCnt only a Description leads anywhere: the dialog
                        // shows Description, plus AdditionalInfo on a second line when present.
                        // With neither, nothing is shown and no broadcast is sent.
                        if (!jsonObject.isNull("Description")) {
                            if (this.owner.debug) {
                                FileLogger.getInstance().log("No Count and Token found...", 'i', "Acme-AcmeLogin......", false);
                            }

                            if (!jsonObject.isNull("AdditionalInfo")) {
                                Intent alertIntent = new Intent(this.owner.context, AlertDialogActivity.class);
                                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alertIntent.putExtra("1001", jsonObject.get("Description").toString() + "\n" + jsonObject
                                        .get("AdditionalInfo").toString());
                                this.owner.activity.startActivity(alertIntent);

                            }
                            else {
                                Intent noCountNoTokenIntent = new Intent(this.owner.context, AlertDialogActivity.class);
                                noCountNoTokenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                noCountNoTokenIntent.putExtra("1001", jsonObject.get("Description").toString());
                                this.owner.activity.startActivity(noCountNoTokenIntent);

                            }
                        }
                    }
                } catch (JSONException jsException) {
                    // Values stored before the failing key stay stored; only the failed broadcast
                    // tells listeners about the error.
                    this.owner.logError(jsException, null, false, false);

                    Intent trialErrorIntent = new Intent("com.galtevex.weyiandroid.customer.clientTrialUsageFailed");
                    LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(trialErrorIntent);
                }
            }
            else {
                Intent trialErrorIntent = new Intent("com.galtevex.weyiandroid.customer.clientTrialUsageFailed");
                LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(trialErrorIntent);
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {

    }

    @Override
    public void onError(String error) {
        // A transport error is only logged; no broadcast is sent, so receivers waiting on a trial
        // result get none.
        FileLogger.getInstance().log("postClientTrial failed: " + error, 'e', "Acme-AcmeLogin......", true);
    }
}
