/*
 * Handles a list reply: stores the query id and refresh flag on the session, then turns the List
 * array into queryResults for onBlocksLoaded, or signals onFinished when the list is empty.
 * Without a List, Count decides between an empty load and a fatal error. Malformed or array
 * replies, a null body or the literal text null, and transport errors each reach a listener
 * method, while non-200 codes are reported only when 0.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FetchListCallback implements ResponseListener {

    final ChatSession manager;

    FetchListCallback(ChatSession manager){
        this.manager = manager;
    }

    @Override
    public void onResponse(int code, String message) {

        if (code == 200) {

            if (message != null) {

                // A body of the text null, in any letter case, is treated the same as a missing
                // body.
                if (message.equalsIgnoreCase("null")) {
                    if(manager.listener != null){ manager.listener.onErrorMessage("Message returned was null or eqivalent to null."); }
                } else {

                    // Set up jsonBuilder instance
                    JsonBuilder jsonBuilder = new JsonBuilder(manager.context);
                    // Parse the jsonString
                    Object holder = jsonBuilder.parseJson(message);

                    if (jsonBuilder.isParsed()) {

                        if (jsonBuilder.isObject()) {

                            JSONObject data = ((JSONObject) holder);

                            // Retrieve query metadata
                            try{

                                // Parse list query ID
                                if (!data.isNull("DPTListQueryId")) {
                                    // The new id is what the next fetchList puts in its endpoint
                                    // path.
                                    manager.queryId = data.getInt("DPTListQueryId");
                                }

                                // Check for full refresh
                                if (!data.isNull("FullRefresh")) {
                                    manager.fullRefresh = data.getBoolean("FullRefresh");
                                } else {
                                    manager.fullRefresh = false;
                                }
                            }catch (JSONException e){
                                // A failure on DPTListQueryId also skips the FullRefresh update;
                                // either way processing goes on to the List.
                                manager.logError(e, null, false, false);
                            }

                            // Parse data
                            if(!data.isNull("List")){

                                try {

                                    // An empty List means no more blocks: e.g.
                                    // {"DPTListQueryId":42,"List":[]} sets queryId to 42 and calls
                                    // onFinished without touching queryResults.
                                    if(data.getJSONArray("List").length() <= 0) {
                                        manager.listener.onFinished();
                                    }else {

                                        // Add members to ArrayList
                                        manager.queryResults = new ArrayList();
                                        // queryResults was just replaced by a new list, so each
                                        // non-empty reply supersedes the previous results rather
                                        // than adding to them.
                                        JSONArray list = data.getJSONArray("List");
                                        for(int i=0; i<list.length(); i++){
                                            manager.queryResults.add(list.getJSONObject(i));
                                        }

                                        manager.listener.onBlocksLoaded(manager.queryResults);
                                    }
                                } catch (JSONException e) {

                                    manager.logError(e, null, false, false);
                                    if(manager.listener != null){ manager.listener.onFatalError("JSON Exception occured: " + e); }
                                }

                            }else{

                                try{
                                    // With no List, a Count below 1 is an empty result, e.g.
                                    // {"Count":0} loads an empty list; a positive Count without a
                                    // List, or no Count at all, is fatal.
                                    if(!data.isNull("Count")){
                                        if(data.getInt("Count") < 1){
                                            if(manager.listener != null){ manager.listener.onBlocksLoaded(new ArrayList()); }
                                        }else{
                                            if(manager.listener != null){ manager.listener.onFatalError("ERROR with JSON. Count is " + data.getInt("Count") + ", but no list exists."); }
                                        }
                                    }else{
                                        if(manager.listener != null){ manager.listener.onFatalError("JSON query was unable to retrieve List or Count."); }
                                    }
                                }catch (JSONException e){
                                    manager.logError(e, null, false, false);
                                    if(manager.listener != null){ manager.listener.onFatalError("JSON Exception occured: " + e); }
                                }
                            }
                        } else {

                            // A valid array reply is rejected, since only an object carries the
                            // List and the metadata.
                            manager.listener.onFatalError("JSON returned was an Array when an Object was expected.");
                        }

                    } else {

                        if(manager.listener != null){ manager.listener.onFatalError("Unable to construct JSON from received message."); }
                    }
                }

            } else {

                if(manager.listener != null){ manager.listener.onErrorMessage("Message returned was null or eqivalent to null."); }
            }

        } else {

            // Other non-200 codes produce no listener call.
            if(manager.listener != null && code == 0){ manager.listener.onErrorMessage("Result response is a zero."); }
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String errorMessage) {

        // A transport error is reported to the listener as well as logged.
        manager.listener.onErrorMessage("OnError thrown. Internet Connection Issues.");
        FileLogger.getInstance().log("startRetrieveList onError: " + errorMessage, 'e', manager.TAG, true);
    }
}
