package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;

import org.json.JSONObject;

/**
 * Handles the redo prompt of a block: the reply's Prompt1..Prompt4 go to the listener, which asks
 * the user and redoes the block on confirm; a failed or timed-out request is reported as such.
 */
class PromptListener implements ResponseListener {

    final MtSessionManager session;
    final int textBlockId;

    PromptListener(MtSessionManager session, int textBlockId) {
        this.session = session;
        this.textBlockId = textBlockId;
    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onResponse(int responseCode, String response) {
        session.view.dismissLoader();
        if (session.listener == null) return;
        JSONObject prompts = responseCode == 200 && response != null
                ? (JSONObject) new JsonBuilder(session.context).parseJson(response) : null;
        if (prompts != null) session.listener.onPromptReceived(prompts, textBlockId);
        else session.listener.onPromptTimeout();
    }

    @Override
    public void onError(String message) {
        session.view.dismissLoader();
        if (session.listener != null) session.listener.onPromptTimeout();
    }
}
