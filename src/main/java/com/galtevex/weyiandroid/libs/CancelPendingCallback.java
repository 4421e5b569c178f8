/*
 * Handles the reply to a cancel request: on code 200 it passes the session's current textBlock to
 * onBlockAdded, and a code of 0 is reported as text while other codes produce nothing.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class CancelPendingCallback implements ResponseListener {

    final ChatSession manager;

    CancelPendingCallback(ChatSession manager){
        this.manager = manager;
    }

    @Override
    public void onResponse(int code, String message) {

        if (code == 200) {

            manager.listener.onBlockAdded(manager.textBlock);

        } else {

            if(manager.listener != null && code == 0){ manager.listener.onTextAdded("Result response is a Zero."); }
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String errorMessage) {

        // Transport errors are both shown to the listener and logged under the session tag.
        manager.listener.onTextAdded("OnError thrown. Internet Connection Issues.");
        FileLogger.getInstance().log("cancelPendingRequest onError: " + errorMessage, 'e', manager.TAG, true);
    }
}
