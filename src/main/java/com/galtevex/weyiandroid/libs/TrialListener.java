/*
 * Handles the trial-allowance POST from StartupManager.requestTrial. When the reply is a JSON
 * object with AllowedTrialCnt, it stores that count in the session, stores the Token only if no
 * trial token is held yet, and calls onTrialReady. A Description is shown instead through
 * onMessage, with AdditionalInfo on a second line when present. Unparseable replies, JSON read
 * errors and transport errors all call onMessage with an empty string, while a null or literal
 * null body gives no callback.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class TrialListener implements ResponseListener {
    final StartupManager owner;

    TrialListener(StartupManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int status, String response) {
        // Assure valid response
        if (response != null && !response.equalsIgnoreCase("null")) {
            // Parse response
            JsonBuilder jsonBuilder = new JsonBuilder(owner.context);
            Object content = jsonBuilder.parseJson(response);

            // isObject is read from the same JsonBuilder after parseJson, so it describes this
            // response.
            if (jsonBuilder.isObject()) {
                JSONObject parsedContent = (JSONObject) content;
                try {
                    // An object with neither AllowedTrialCnt nor Description ends without any
                    // callback.
                    if (!parsedContent.isNull("AllowedTrialCnt")) {
                        // User has trials left
                        owner.session.setAllowedTrialCount(parsedContent.getInt("AllowedTrialCnt"));
                        String currentTrialToken = owner.session.getTrialToken();
                        if(currentTrialToken.isEmpty() ||
                                currentTrialToken.equalsIgnoreCase("") ||
                                currentTrialToken.equalsIgnoreCase(" ")) {
                            // Store Trial Token
                            owner.session.setTrialToken(parsedContent.getString("Token"));
                            if(!currentTrialToken.equals(parsedContent.getString("Token"))) {
                                FileLogger.getInstance().log("Current Trial Token does NOT match received Trial Token"
                                        + ": THIS SHOULD NEVER OCCUR!!", 'e', "Weyi-WeyiLogin......", true);
                            }
                        }

                        owner.callback.onTrialReady();
                    } else if (!parsedContent.isNull("Description")) {
                        // Trial Denied/Queued; return Description and AdditionalInfo
                        if (!parsedContent.isNull("AdditionalInfo")) {
                            // For example, a Description of Denied with an AdditionalInfo of Try
                            // later gives Denied, a newline, then Try later.
                            owner.callback.onMessage(parsedContent.get("Description").toString() + "\n" + parsedContent.get("AdditionalInfo").toString());
                        } else {
                            owner.callback.onMessage(parsedContent.get("Description").toString());
                        }
                    }
                } catch (JSONException e) {
                    owner.logError(e, null, false, false);

                    // Display error message
                    owner.callback.onMessage("");
                }
            } else {
                // Cannot parse response
                owner.callback.onMessage("");
            }
        }
    }

    @Override
    public void onResponseCode(int status) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("checkTrial onError: " + message, 'e', "Weyi-PreRequest.....", true);

        // Error occurred: report an empty message
        owner.callback.onMessage("");
    }
}
