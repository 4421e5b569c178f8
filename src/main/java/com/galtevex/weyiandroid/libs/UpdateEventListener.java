/*
 * Response callback for a text session's update request: a 200 reply body is parsed with
 * JsonBuilder, and a non-null JSON object is passed to the session's handleRecvdInfo. Any other
 * status is ignored, and transport errors are only written to the file log.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONObject;

class UpdateEventListener implements ResponseListener {

    final TextSession textSession;

    UpdateEventListener(TextSession parent) {
        this.textSession = parent;
    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onResponse(int responseCode, String text) {

        if (responseCode == 200) {

            JsonBuilder builder = new JsonBuilder(textSession.context);

            // The builder's result is cast straight to JSONObject, and a null result skips the
            // hand-off.
            JSONObject jsonObj = (JSONObject) builder.parseJson(text);


            if (jsonObj != null) {
                textSession.handleRecvdInfo(jsonObj);
            }
        }
    }

    @Override
    public void onError(String text) {
        FileLogger.getInstance().log("updateEvent onError: " + text, 'e', "Weyi-TextSession....", true);
    }
}
