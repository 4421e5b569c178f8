/*
 * Merges the provider list from each poll reply into connection.requests while the connection is
 * Waiting. New providers are parsed into Place objects, and ids already held are skipped. When the
 * list size differs from providerCount, the poll timer is cancelled, onProvidersUpdated is
 * reported, providerCount is updated and every pending ApiRequestTask is cancelled. A WaitingMsg
 * is forwarded as onWaitingMessage, while errors report session expiry for Id 2 or else an empty
 * error.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.api.ApiRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProviderInfoListener implements ResponseListener {
    final WeyiConnection connection;

    ProviderInfoListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int responseCode, String responseText) {
        // A reply arriving in any other state, including an error reply, is dropped without any
        // callback.
        if (connection.state == CallState.Waiting) {
            if (responseCode == 200) {
                JsonBuilder providerListBuilder = new JsonBuilder(connection.context);
                JSONObject providerListObject = (JSONObject)providerListBuilder.parseJson(responseText);
                // A non-null Description makes a 200 reply a no-op; only replies without it are
                // read for a waiting message and providers.
                if (providerListObject.isNull("Description")) {
                    if (!providerListObject.isNull("WaitingMsg")) {
                        try {
                            String waitingMessage = providerListObject.getString("WaitingMsg");
                            if (connection.eventListener != null) {
                                connection.eventListener.onWaitingMessage(waitingMessage);
                            }
                        } catch (JSONException e) {
                            connection.logError(e, null, false, false);
                        }
                    }

                    if (!providerListObject.isNull("ProviderList")) {
                        try {
                            JSONArray providerList = providerListObject.getJSONArray("ProviderList");
                            if (providerList.length() == 0) {
                                // Example: with providerCount 3, an empty list clears requests,
                                // the size check below sees 0 != 3, and an empty list is reported
                                // with providerCount set to 0. With providerCount 0, nothing
                                // changes.
                                if (connection.providerCount != 0) {
                                    connection.requests.clear();
                                }
                            } else {
                                for(int index = 0; index < providerList.length(); ++index) {
                                    JSONObject providerObject = providerList.getJSONObject(index);
                                    int providerId = providerObject.getInt("RequestProviderId");
                                    // Known ids are skipped, so each provider is parsed once; a
                                    // non-empty reply only ever adds entries and never removes
                                    // providers missing from it.
                                    if (!connection.hasRequestWithId(providerId)) {
                                        Place newPlace = new Place();
                                        newPlace.id = providerId;
                                        newPlace.displayName = providerObject.getString("Name");
                                        // ProfileImage and ImageData are required. A missing one
                                        // throws JSONException, which skips the rest of the list
                                        // and the size check below; providers added before it stay
                                        // in requests unreported.
                                        JSONObject profileImage = providerObject.getJSONObject("ProfileImage");
                                        String imageData = profileImage.getString("ImageData");
                                        if (imageData != null) {
                                            newPlace.thumbnail = connection.decodeImage(imageData);
                                        } else {
                                            newPlace.thumbnail = null;
                                        }

                                        if (!providerObject.isNull("NativeLanguage")) {
                                            JSONArray nativeLanguages = providerObject.getJSONArray("NativeLanguage");

                                            for(int langIndex = 0; langIndex < nativeLanguages.length(); ++langIndex) {
                                                String language = nativeLanguages.getString(langIndex);
                                                newPlace.languages.put(language, TextProficiency.Native);
                                            }
                                        }

                                        if (!providerObject.isNull("SupportVideo")) {
                                            // A missing or null SupportVideo means no video
                                            // support.
                                            newPlace.supportsVideo = providerObject.getBoolean("SupportVideo");
                                        } else {
                                            newPlace.supportsVideo = false;
                                        }

                                        if (!providerObject.isNull("OtherLanguage")) {
                                            JSONArray otherLanguages = providerObject.getJSONArray("OtherLanguage");

                                            for(int langIndex = 0; langIndex < otherLanguages.length(); ++langIndex) {
                                                // Entries look like "<language> - <level>"
                                                String[] parts = otherLanguages.getString(langIndex).split(" - ");
                                                String language = parts[0];
                                                String level = parts[1];
                                                // Levels match ignoring case: "Near Native / fluent"
                                                // gives NearNative, "Highly Proficient" gives
                                                // Proficient and "Very good command" gives
                                                // VeryGoodCommand. Any other level is logged and
                                                // that language is not stored.
                                                if (level.equalsIgnoreCase("Near Native / fluent")) {
                                                    newPlace.languages.put(language, TextProficiency.NearNative);
                                                } else if (level.equalsIgnoreCase("Highly Proficient")) {
                                                    newPlace.languages.put(language, TextProficiency.Proficient);
                                                } else if (level.equalsIgnoreCase("Very good command")) {
                                                    newPlace.languages.put(language, TextProficiency.VeryGoodCommand);
                                                } else {
                                                    FileLogger.getInstance().log("ErrorInLanguage: Invalid Language Level...", 'i', "Weyi-WeyiConnection.", false);
                                                }
                                            }
                                        }

                                        // ProviderPerformance and NeedHelpLanguage are required as
                                        // well, and the Place is added only after every field has
                                        // parsed.
                                        newPlace.setRating(providerObject.getDouble("ProviderPerformance"));
                                        newPlace.serviceLanguage = providerObject.getString("NeedHelpLanguage");
                                        connection.requests.add(newPlace);
                                    }
                                }
                            }

                            // Only a count change reports an update; since non-empty replies only
                            // add, this happens when a new id arrives or when an empty reply
                            // clears a non-empty list.
                            if (connection.requests.size() != connection.providerCount) {
                                // The poll timer is cancelled on the first change, so no further
                                // provider polls run from it.
                                connection.pollTimer.cancel();
                                connection.eventListener.onProvidersUpdated(connection.requests);
                                connection.providerCount = connection.requests.size();
                                // Each pending ApiRequestTask is cancelled with cancel(true), and
                                // the list is then emptied so none is cancelled twice.
                                for (ApiRequestTask task : (ArrayList<ApiRequestTask>) connection.pendingRequests) {
                                    task.cancel(true);
                                }

                                connection.pendingRequests.clear();
                                if (!connection.requests.isEmpty()) {
                                    // Logs the first provider's name when at least one is present.
                                    FileLogger.getInstance().log("DEBUGWEYI: " + ((Place)connection.requests.get(0)).displayName, 'i', "Weyi-WeyiConnection.", false);
                                }
                            }
                        } catch (JSONException e) {
                            connection.logError(e, null, false, false);
                        }
                    }
                }
            } else {
                if (responseText != null) {
                    JsonBuilder parser = new JsonBuilder(connection.context);
                    JSONObject errorReply = (JSONObject)parser.parseJson(responseText);
                    if (!errorReply.isNull("Id")) {
                        try {
                            if (errorReply.getInt("Id") == 2) {
                                connection.eventListener.onSessionExpired();
                                return;
                            }
                        } catch (JSONException e) {
                            connection.logError(e, null, false, false);
                        }
                    }
                }

                String message = "";
                connection.eventListener.onError(message);
            }

        }
    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onError(final String errorMsg) {
        FileLogger.getInstance().log("receiveProviderInformation onError: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
        // Unlike the other paths, this passes the transport error text on to onError, and it is
        // not gated on the Waiting state.
        connection.eventListener.onError(errorMsg);
    }
}
