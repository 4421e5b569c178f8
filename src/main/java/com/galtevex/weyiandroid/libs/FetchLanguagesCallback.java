/*
 * Reads the language reply into the session: the From and To arrays become fromList and toList,
 * FromSelected and ToSelected become the current selections, and the whole reply object is then
 * given to onJsonReceived. All four keys are required, and a missing one ends in onCleared.
 * Non-200 codes, null bodies, unparseable text and array bodies each produce an onWarning, and
 * transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FetchLanguagesCallback implements ResponseListener {

    final ChatSession manager;

    FetchLanguagesCallback(ChatSession manager){
        this.manager = manager;
    }

    @Override
    public void onResponse(int code, String message) {

        if (code == 200) {

            if (message != null) {

                // Set up jsonBuilder instance
                JsonBuilder jsonBuilder = new JsonBuilder(manager.context);
                // Parse the jsonString
                Object holder = jsonBuilder.parseJson(message);

                if (jsonBuilder.isParsed()) {

                    if (jsonBuilder.isObject()) {

                        JSONObject data = ((JSONObject) holder);

                        try {
                            // The reads run in this order, so a missing ToSelected leaves
                            // fromSelected already replaced while both lists keep their earlier
                            // contents.
                            JSONArray fromLanguages = data.getJSONArray("From");
                            JSONArray toLanguages = data.getJSONArray("To");
                            manager.fromSelected = data.getJSONObject("FromSelected");
                            manager.toSelected = data.getJSONObject("ToSelected");

                            // Lists are created on first use and cleared before refilling, so
                            // after success they hold exactly this reply's entries in server
                            // order.
                            if(manager.fromList == null){ manager.fromList = new ArrayList(); }
                            manager.fromList.clear();
                            for(int i=0; i<fromLanguages.length(); i++){
                                JSONObject language = fromLanguages.getJSONObject(i);
                                manager.fromList.add(language);
                            }

                            if(manager.toList == null){ manager.toList = new ArrayList(); }
                            manager.toList.clear();
                            for(int i=0; i<toLanguages.length(); i++){
                                JSONObject language = toLanguages.getJSONObject(i);
                                manager.toList.add(language);
                            }
                        }catch(JSONException e){
                            manager.logError(e, null, false, false);
                            if(manager.listener != null){ manager.listener.onCleared(); }
                            // Returning here keeps the listener from also receiving onJsonReceived
                            // for a reply that failed to load.
                            return;
                        }

                        // This check runs only after the response was parsed without error.
                        if(!data.isNull("From")){
                            if(!data.isNull("To")){
                                // The whole response object is passed on, not the built lists.
                                if(manager.listener != null){ manager.listener.onJsonReceived(data); }
                            }else{
                                if(manager.listener != null){ manager.listener.onCleared(); }
                            }
                        }else{
                            if(manager.listener != null){ manager.listener.onCleared(); }
                        }

                    } else {

                        if (manager.listener != null) {
                            manager.listener.onWarning("Retrieved message converted to JSONArray instead of JSONObject. Unknown format: " + message);
                        }
                    }

                } else {

                    if(manager.listener != null){
                        manager.listener.onWarning("Retrieved message cannot be converted to JSON: " + message);
                    }
                }

            } else {

                if(manager.listener != null){ manager.listener.onWarning("Message received was null."); }

            }

        } else {

            if(manager.listener != null){
                // Unlike the list and question callbacks, every non-200 code, 0 included, is
                // reported.
                manager.listener.onWarning("Result Error: " + code);
            }
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String errorMessage) {

        // Logged only; the listener is not told.
        FileLogger.getInstance().log("getLanguage onError: " + errorMessage, 'e', manager.TAG, true);
    }
}
