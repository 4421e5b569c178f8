/*
 * Handles the reply to the language-for-service POST and, on success, chains straight into the
 * situation request. Each object in a 200 JSON array is appended to the shared
 * StartupManager.languages array. Only when that array is non-empty afterwards does it call
 * owner.requestSituations, whose SituationListener later reports onSituationsLoaded. The literal
 * body null maps to onNoLanguages, and a 403 whose Id is 2 maps to onReauthenticate. Every other
 * outcome, including a null body, transport errors and any other status, ends in onLoadError with
 * LanguageError.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class LanguageListener implements ResponseListener {
    final StartupManager owner;

    LanguageListener(StartupManager owner) {
        this.owner = owner;
    }

    // Get content lists
    @Override
    public void onResponse(int status, String response) {
        // Assure valid response
        if (response == null) {
            // An Error occurred
            owner.callback.onLoadError("LanguageError");
        } else {
            // Parse response
            JSONObject content;
            switch (status) {
                case 200:
                    // Assure response isn't Java "null"
                    if (response.equalsIgnoreCase("null")) {
                        // No Language codes available
                        owner.callback.onNoLanguages();
                    } else {
                        // A body that is not a JSON array is treated as holding no languages.
                        Object parsed = new JsonBuilder(owner.context).parseJson(response);
                        JSONArray languageArray = parsed instanceof JSONArray ? (JSONArray) parsed : null;

                        if (languageArray != null && languageArray.length() != 0) {
                            for (int i = 0; i < languageArray.length(); i++) {
                                try {
                                    JSONObject curLanguage = languageArray.getJSONObject(i);
                                    // Entries are appended without clearing languages, so a second
                                    // successful reply adds to the first. An entry that is not an
                                    // object is logged and skipped.
                                    owner.languages.put(curLanguage);
                                } catch (JSONException e) {
                                    owner.logError(e, null, false, false);
                                }
                            }
                            // This tests the shared array rather than the reply, so it is 0 only
                            // when every entry failed and nothing was stored before. For example,
                            // a reply of two numbers with an empty languages array gives
                            // onLoadError.
                            if (owner.languages.length() == 0) {
                                // No Languages available
                                owner.callback.onLoadError("LanguageError");
                            } else {
                                owner.requestSituations();
                            }
                        } else {
                            // No Languages available
                            owner.callback.onLoadError("LanguageError");
                        }
                    }
                    break;
                case 403: // Forbidden
                    // The 403 body is cast to JSONObject, so it is expected to be a JSON object.
                    content = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                    // Token has expired: re-authorize
                    if (!content.isNull("Id")) {
                        try {
                            if (content.getInt("Id") == 2) {
                                // Force re-authorization
                                owner.callback.onReauthenticate();
                                // This break leaves the switch and skips the default error. Any
                                // other Id, a missing Id or a read failure falls through to
                                // onLoadError.
                                break;
                            }
                        } catch (JSONException e) {
                            owner.logError(e, null, false, false);
                        }
                    }
                    // falls through

                default:
                    owner.callback.onLoadError("LanguageError");
            }
        }
    }

    @Override
    public void onResponseCode(int status) {
    }

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("getContent onError: " + message, 'e', "Weyi-PreRequest.....", true);

        // Language request failed
        owner.callback.onLoadError("LanguageError");
    }
}
