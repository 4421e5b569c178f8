/*
 * Turns the evaluation-question reply into RatingItems appended to the session's evalQuestionList
 * and hands the whole list to the listener. The reply may be a JSON array of questions or a single
 * question object, and every item gets the same five rating labels read from string resources.
 * Parse failures, a null body and an array whose first entry cannot be read end in onReset, while
 * a non-200 code reaches the listener only when it is 0.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.RatingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EvalQuestionCallback implements ResponseListener{

    final ChatSession manager;

    EvalQuestionCallback(ChatSession manager){
        this.manager = manager;
    }

    @Override
    public void onResponse(int code, String message) {

        if(code == 200) {

            // Each label is the resource string passed through UiConfigHandler.getValueOrDefault;
            // this one array is shared by every RatingItem built from the reply.
            String[] ratingLevels = {
                    UiConfigHandler.getInstance().getValueOrDefault(manager.context.getResources().getString(R.string.evaluation_level_1)),
                    UiConfigHandler.getInstance().getValueOrDefault(manager.context.getResources().getString(R.string.evaluation_level_2)),
                    UiConfigHandler.getInstance().getValueOrDefault(manager.context.getResources().getString(R.string.evaluation_level_3)),
                    UiConfigHandler.getInstance().getValueOrDefault(manager.context.getResources().getString(R.string.evaluation_level_4)),
                    UiConfigHandler.getInstance().getValueOrDefault(manager.context.getResources().getString(R.string.evaluation_level_5))
            };

            if (message != null) {

                // Set up jsonBuilder instance
                JsonBuilder jsonBuilder = new JsonBuilder(manager.context);
                // Parse the jsonObject
                Object holder = jsonBuilder.parseJson(message);

                if (jsonBuilder.isParsed()) {

                    if (jsonBuilder.isArray()) {

                        // Set class jsonArray as held object
                        manager.evalQuestions = ((JSONArray) holder);

                        try{
                            // Only the first entry is tested for EvalQuestionId; on an empty array
                            // getJSONObject(0) throws, which leads to onReset below, and if the
                            // first id is null nothing is added and the listener is not called.
                            if(!manager.evalQuestions.getJSONObject(0).isNull("EvalQuestionId")) {

                                // Add a RatingItem to evalQuestionList for each entry
                                for (int d = 0; d < manager.evalQuestions.length(); d++) {

                                    try {

                                        // An entry missing EvalQuestionId, Question or Score
                                        // throws here and is skipped after its stack trace is
                                        // printed; the remaining entries are still added.
                                        RatingItem ratingItem = new RatingItem(manager.evalQuestions.getJSONObject(d).getInt("EvalQuestionId"),
                                                manager.evalQuestions.getJSONObject(d).getString("Question"),
                                                manager.evalQuestions.getJSONObject(d).getInt("Score"),
                                                ratingLevels);

                                        // Add new RatingItem entry to evalQuestionList ArrayList
                                        manager.evalQuestionList.add(ratingItem);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                // Update the UI
                                manager.listener.onListUpdated(manager.evalQuestionList);
                            }

                        }catch (JSONException e){
                            if(manager.listener != null){ manager.listener.onReset(); }
                            manager.logError(e, null, false, false);
                        }


                    } else if (jsonBuilder.isObject()) {

                        // Set class jsonObject as held object
                        manager.evalQuestion = (JSONObject) holder;

                        // Check object for EvalQuestionId value
                        if(!manager.evalQuestion.isNull("EvalQuestionId")){

                            try {
                                // A single object yields one item, e.g.
                                // {"EvalQuestionId":5,"Question":"...","Score":0} adds one
                                // RatingItem before the list is sent on.
                                RatingItem ratingItem = new RatingItem(manager.evalQuestion.getInt("EvalQuestionId"),
                                        manager.evalQuestion.getString("Question"),
                                        manager.evalQuestion.getInt("Score"),
                                        ratingLevels);

                                // Add new RatingItem entry to evalQuestionList ArrayList
                                manager.evalQuestionList.add(ratingItem);

                                // Update the UI
                                manager.listener.onListUpdated(manager.evalQuestionList);
                            } catch (JSONException e){
                                if(manager.listener != null){ manager.listener.onReset(); }
                                manager.logError(e, null, false, false);
                            }
                        }else if(!manager.evalQuestion.isNull("Description")){
                            // An object with Description but no EvalQuestionId is only logged; an
                            // object with neither key is ignored with no listener call.
                            FileLogger.getInstance().log("No EvalQuestionId found...", 'i', manager.TAG, false);
                        }

                    }
                } else {

                    // Reached when the body is not valid JSON.
                    if(manager.listener != null){ manager.listener.onReset(); }
                }

            } else {

                if(manager.listener != null){ manager.listener.onReset(); }
            }

        } else {

            // Any other non-200 code is dropped without a listener call.
            if(manager.listener != null && code == 0){ manager.listener.onFailure("Result response is a Zero."); }
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String errorMessage) {

        // Transport errors are only logged; the listener hears nothing.
        FileLogger.getInstance().log("getEvaluationQuestion onError: " + errorMessage, 'e', manager.TAG, true);
    }
}
