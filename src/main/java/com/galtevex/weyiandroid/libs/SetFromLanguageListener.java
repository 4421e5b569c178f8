/*
 * Applies the server's reply to a change of source language. It refreshes the language lists and
 * selections from the response, then forces the source selection to the value passed in, notifies
 * the listener and saves state.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class SetFromLanguageListener implements ResponseListener {

    final MtManager owner;
    /**
     * Overrides any FromSelected in the response, because it is assigned after parsing.
     */
    final JSONObject selectedFrom;

    SetFromLanguageListener(MtManager owner, JSONObject selectedFrom) {
        this.owner = owner;
        this.selectedFrom = selectedFrom;
    }

    @Override
    public void onResponse(int code, String response) {

        // A non-200 code only raises a session warning and leaves every language field as it was.
        if(code != 200) {
            if(owner.listener != null) owner.listener.onSessionWarning();
            return;
        }

        if(response != null) {
            JSONObject jLang = (JSONObject) (new JsonBuilder(owner.context)).parseJson(response);

            try {

                // Each list is replaced only when its key is present, and an absent key keeps the
                // old entries.
                if(!jLang.isNull("From")) {
                    JSONArray jFrom = jLang.getJSONArray("From");
                    if(owner.fromList == null) owner.fromList = new ArrayList<>();
                    owner.fromList.clear();
                    for(int i = 0; i < jFrom.length(); i++) {
                        JSONObject jL = jFrom.getJSONObject(i);
                        owner.fromList.add(jL);
                    }
                }

                if(!jLang.isNull("To")) {
                    JSONArray jTo = jLang.getJSONArray("To");
                    if(owner.toList == null) owner.toList = new ArrayList<>();
                    owner.toList.clear();
                    for(int i = 0; i < jTo.length(); i++) {
                        JSONObject jL = jTo.getJSONObject(i);
                        owner.toList.add(jL);
                    }
                }

                if(!jLang.isNull("FromSelected")) owner.fromLanguage = jLang.getJSONObject("FromSelected");
                if(!jLang.isNull("ToSelected")) owner.toLanguage = jLang.getJSONObject("ToSelected");

            } catch(JSONException e) {
                // A parse failure is only logged. Fields set before it stay, and the selection,
                // notification and save below still run.
                owner.logError(e, null, false, false);
            }

        }

        // This line is also reached for a 200 with no body, so the chosen source language is
        // applied even without server data.
        owner.fromLanguage = selectedFrom;

        if(owner.listener != null) owner.listener.onLanguagesChanged();
        owner.saveState();

    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("setfrom_language onError: " + error, 'e', "Weyi-WeyiMTManager..", true);
    }

}
