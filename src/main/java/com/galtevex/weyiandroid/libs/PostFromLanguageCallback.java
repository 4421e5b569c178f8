/*
 * Reads the reply to posting a from-language the same way the language list reply is read: From
 * and To fill fromList and toList, FromSelected and ToSelected replace the selections, and the
 * reply object goes to onJsonReceived. A missing key among those four ends in onCleared, and bad
 * codes, bodies or formats end in onWarning. Transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostFromLanguageCallback implements ResponseListener {

    final ChatSession manager;

    PostFromLanguageCallback(ChatSession manager){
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
                            // Reads happen in this order, so a missing ToSelected is found only
                            // after fromSelected has been replaced, while the lists keep their
                            // earlier contents.
                            JSONArray fromLanguages = data.getJSONArray("From");
                            JSONArray toLanguages = data.getJSONArray("To");
                            manager.fromSelected = data.getJSONObject("FromSelected");
                            manager.toSelected = data.getJSONObject("ToSelected");

                            // Cleared before refilling, so after success they mirror this reply's
                            // arrays in order, e.g. two To entries give a toList of size 2.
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
                            // Stops here so that no onJsonReceived follows an incomplete load.
                            return;
                        }

                        // Runs only after the response was read without error.
                        if(!data.isNull("From")){
                            if(!data.isNull("To")){
                                // Forwards the raw response object.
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
                // Any non-200 code, including 0, becomes a warning with the code appended.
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
        FileLogger.getInstance().log("postFromLanguage onError: " + errorMessage, 'e', manager.TAG, true);
    }
}
