/*
 * Turns the reply to the evaluation-questions GET into RatingItem objects appended to
 * owner.questions. A null reply text opens the session-warning alert and stops. Otherwise the five
 * evaluation-level labels are resolved once and shared by every item. The parsed reply is kept as
 * owner.questionsJson for an array or owner.responseJson for an object, and each question found
 * becomes one RatingItem. After any non-null reply owner.callback.onDone is called, so the
 * listener can then read owner.questions.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.RatingItem;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EvalQuestionsCallback implements ResponseListener {
    final RatingSummary owner;

    EvalQuestionsCallback(RatingSummary ratingSummary) {
        this.owner = ratingSummary;
    }

    @Override
    public void onResponse(int responseCode, String responseText) {
        RatingSummary.logRequestFor(this.owner, responseCode, responseText, "Client/Request/EvalQuestion", HttpMethod.GET);
        if (responseText == null) {
            if (this.owner.verbose) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeRatingSumma", false);
            }
            Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.owner.activity.getResources().getString(R.string.text_session_warning_title)));
            this.owner.activity.startActivity(intent);
        } else {
            // Holds five labels, levels 1 to 5 in order, each looked up through UiConfigHandler;
            // the same array instance is given to every RatingItem built below.
            String[] strArr = new String[]{UiConfigHandler.getInstance().getValueOrDefault(this.owner.context.getResources().getString(R.string.evaluation_level_1)), UiConfigHandler.getInstance().getValueOrDefault(this.owner.context.getResources().getString(R.string.evaluation_level_2)), UiConfigHandler.getInstance().getValueOrDefault(this.owner.context.getResources().getString(R.string.evaluation_level_3)), UiConfigHandler.getInstance().getValueOrDefault(this.owner.context.getResources().getString(R.string.evaluation_level_4)), UiConfigHandler.getInstance().getValueOrDefault(this.owner.context.getResources().getString(R.string.evaluation_level_5))};
            JsonBuilder jsonBuilder = new JsonBuilder(this.owner.context);
            Object parseJson = jsonBuilder.parseJson(responseText);
            // The builder's array and object tests decide the branch; a reply that is neither only
            // logs when verbose and adds nothing.
            if (jsonBuilder.isArray()) {
                this.owner.questionsJson = (JSONArray) parseJson;
                try {
                    // Only the first element is checked for EvalQuestionId, and if it lacks one no
                    // element is read. On an empty array getJSONObject(0) throws, the outer catch
                    // reports it, and zero items are added.
                    if (!this.owner.questionsJson.getJSONObject(0).isNull("EvalQuestionId")) {
                        // Example:
                        // [{"EvalQuestionId":7,"Question":"Q","Score":3},{"Question":"R"}] adds
                        // one item for id 7; the second element throws inside the inner try, its
                        // stack trace is printed and the loop moves on.
                        for (int i2 = 0; i2 < this.owner.questionsJson.length(); i2++) {
                            try {
                                this.owner.questions.add(new RatingItem(this.owner.questionsJson.getJSONObject(i2).getInt("EvalQuestionId"), this.owner.questionsJson.getJSONObject(i2).getString("Question"), this.owner.questionsJson.getJSONObject(i2).getInt("Score"), strArr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e2) {
                    RatingSummary.reportErrorFor(this.owner, e2, null, false, false);
                }
            } else if (jsonBuilder.isObject()) {
                this.owner.responseJson = (JSONObject) parseJson;
                // An object reply counts as a single question when it has a non-null
                // EvalQuestionId.
                if (this.owner.responseJson.isNull("EvalQuestionId")) {
                    // Logs only when Description is present and verbose is on; an object with
                    // neither key is skipped without a message.
                    if (!(this.owner.responseJson.isNull("Description") || !this.owner.verbose)) {
                        FileLogger.getInstance().log("No EvalQuestionId found...", 'i', "Acme-AcmeRatingSumma", false);
                    }
                } else {
                    try {
                        this.owner.questions.add(new RatingItem(this.owner.responseJson.getInt("EvalQuestionId"), this.owner.responseJson.getString("Question"), this.owner.responseJson.getInt("Score"), strArr));
                    } catch (JSONException e3) {
                        RatingSummary.reportErrorFor(this.owner, e3, null, false, false);
                    }
                }
            } else if (this.owner.verbose) {
                FileLogger.getInstance().log("No JSON response was retrieved.", 'i', "Acme-AcmeRatingSumma", false);
            }
            // Items are appended and never cleared in this callback, so anything already in
            // owner.questions stays ahead of the new ones.
            this.owner.callback.onDone();
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        // A code of 100 or more, which covers every HTTP status class including 200, calls
        // onFatalError; smaller values are ignored.
        if (responseCode >= 100) {
            this.owner.onFatalError();
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Only logs the failure; owner.callback is not called from here.
        FileLogger.getInstance().log(new StringBuilder(String.valueOf("getEvaluationQuestions failed: ")).append(errorMsg).toString(), 'e', "Acme-AcmeRatingSumma", true);
    }
}
