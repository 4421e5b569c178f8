/*
 * Handles the reply to the situation-list GET that LanguageListener triggers through
 * StartupManager.requestSituations, which ends the startup data load. Each object in a 200 JSON
 * array is appended to the shared StartupManager.situations, and onSituationsLoaded fires when
 * that array is non-empty. Any other status is read as a JSON object, and an Id of 2 gives
 * onReauthenticate. Everything else, such as a null body, a transport error or an empty result,
 * gives onLoadError with SituationError.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class SituationListener implements ResponseListener {
    final StartupManager owner;

    SituationListener(StartupManager owner) {
        this.owner = owner;
    }

    // Get content lists
    @Override
    public void onResponse(int status, String response) {
        // Assure valid response
        if (response == null) {
            // An Error occurred
            owner.callback.onLoadError("SituationError");
        } else {
            // Parse response
            JSONObject content;
            switch (status) {
                case 200:
                    // A body that is not a JSON array is treated as holding no situations. Its
                    // entries are appended to owner.situations without clearing it.
                    Object parsed = new JsonBuilder(owner.context).parseJson(response);
                    JSONArray situationArray = parsed instanceof JSONArray ? (JSONArray) parsed : null;

                    if (situationArray != null && situationArray.length() != 0) {
                        for (int i = 0; i < situationArray.length(); i++) {
                            try {
                                JSONObject curSituation = situationArray.getJSONObject(i);
                                owner.situations.put(curSituation);
                            } catch (JSONException e) {
                                owner.logError(e, null, false, false);
                            }
                        }
                        // Like the language count, this tests the accumulated array, so an earlier
                        // successful load keeps it non-empty even if every new entry fails to
                        // read.
                        if (owner.situations.length() == 0) {
                            // No situations available
                            owner.callback.onLoadError("SituationError");
                        } else {
                            owner.callback.onSituationsLoaded();
                        }
                    } else {
                        // No Situations available
                        owner.callback.onLoadError("SituationError");
                    }
                    break;

                // Unlike LanguageListener, every non-200 status lands here, not only 403, and its
                // body is cast to JSONObject.
                default:
                    content = (JSONObject) new JsonBuilder(owner.context).parseJson(response);
                    // Token has expired: re-authorize
                    if (!content.isNull("Id")) {
                        try {
                            if (content.getInt("Id") == 2) {
                                // Force re-authorization
                                owner.callback.onReauthenticate();
                                // Leaves the switch before the onLoadError call below, so
                                // reauthentication is the only callback for Id 2.
                                break;
                            }
                        } catch (JSONException e) {
                            owner.logError(e, null, false, false);
                        }
                    }
                    owner.callback.onLoadError("SituationError");

            }
        }
    }

    @Override
    public void onResponseCode(int status) {
    }

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("getSituationList onError: " + message, 'e', "Weyi-PreRequest.....", true);

        // Situation request failed
        owner.callback.onLoadError("SituationError");
    }
}
