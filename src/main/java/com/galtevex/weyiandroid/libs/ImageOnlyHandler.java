/*
 * Handles the reply to posting an image-only input block. On a 200 reply that carries TextBlockId,
 * it records that id as the session's current block id, saves the session, announces the block as
 * added, starts fetching data for the block id given at construction and stores the block's JSON.
 * A failed status drops the block from the session list and asks the listener to refresh, while an
 * empty 200 reply only asks for a refresh.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ImageOnlyHandler implements ResponseListener {

    final MtSessionManager session;
    final TextBlock3 block;
    final int blockId;

    ImageOnlyHandler(MtSessionManager session, TextBlock3 block, int blockId) {
        this.session = session;
        this.block = block;
        this.blockId = blockId;
    }

    @Override
    public void onResponse(int status, String result) {
        if (status != HttpURLConnection.HTTP_OK) {
            // Removal is skipped when the list is null or does not hold the block; the listener is
            // told to refresh either way.
            if (session.blocks != null) if (session.blocks.contains(block)) session.blocks.remove(block);
            if (session.listener != null) session.listener.onSessionRefreshed();
        } else if (result != null) {
            JsonBuilder jb = new JsonBuilder(session.context);
            JSONObject json = (JSONObject) jb.parseJson(result);
            // A 200 reply without TextBlockId changes nothing and notifies no one.
            if (!json.isNull("TextBlockId")) {
                try {
                    session.textBlockId = json.getInt("TextBlockId");
                    session.saveSession();
                    if (session.listener != null) session.listener.onBlockAdded(block);
                    session.fetchBlockData(blockId);
                    session.sessionStore.saveBlock(block.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (session.listener != null) session.listener.onSessionRefreshed();
        }
    }

    @Override
    public void onResponseCode(int code) {
        // not used
    }

    @Override
    public void onError(String msg) {
        // Errors are only logged here; the onResponse(0, null) that ApiRequestTask delivers next takes
        // the block off the session list and tells the listener.
        FileLogger.getInstance().log("packageAndpostInputOnlyImage onError: " + msg, 'e', "Weyi-WeyiMTManager..", true);
    }
}
