/*
 * Handles the reply to posting evaluation answers without any listener call: a non-200 code is
 * written to the debug log and a transport error to the error log.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class PostEvalAnswersCallback implements ResponseListener{

    final ChatSession manager;

    PostEvalAnswersCallback(ChatSession manager){
        this.manager = manager;
    }

    @Override
    public void onResponse(int code, String message) {

        if (code == 200) {

            if (message == null) {
                if (manager.listener != null) { }
            }
        }else{

            // The response code itself is not included in this log entry.
            FileLogger.getInstance().log("There was a problem sending the answers to the evaluation questions.", 'd', manager.TAG, false);

        }

    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String errorMessage) {

        FileLogger.getInstance().log("postEvaluationQuestion onError: " + errorMessage, 'e', manager.TAG, true);
    }
}
