/*
 * Fetches one full-size image of a machine-translation block through MtSessionManager. run starts
 * a GET on the shared thread-pool executor and records the task in session.tasks. A 200 reply
 * naming a TextImageId fills the matching image slot, marks it downloaded and in need of a redraw,
 * tells the listener, and saves the block.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one image of a machine-translation block (MtSessionManager's twin of ImageFetchTask)
 * and stores it in the block's rImage or mImage slot.
 */
class ImageFetchTask2 implements Runnable, ResponseListener {

    final MtSessionManager session;
    final TextBlock3 block;
    final int imageId;

    ImageFetchTask2(MtSessionManager session, TextBlock3 block, int imageId) {
        this.session = session;
        this.block = block;
        this.imageId = imageId;
    }

    @Override
    public void run() {
        ApiRequestTask task = new ApiRequestTask(session.context, session.activity, this, HttpMethod.GET,
                "Client/Text/Image/" + imageId + "?Thumb=N", false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        session.tasks.add(task);
    }

    @Override
    public void onResponseCode(int statusCode) {
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // Non-200 replies are dropped; the image is not requested again.
        if (statusCode != 200 || response == null) return;
        Object parsed = new JsonBuilder(session.context).parseJson(response);
        JSONObject json = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        // The reply is ignored when it is not a JSON object, has no TextImageId, or its block has
        // left the session.
        if (json == null || json.isNull("TextImageId") || session.findBlock(block.textBlockId) == null) return;
        try {
            // For example, if rImage.imageId is 7 and the reply's TextImageId is 7, rImage is
            // filled; any other id fills mImage.
            ImageRef slot = block.rImage != null && block.rImage.imageId == json.getInt("TextImageId") ? block.rImage : block.mImage;
            slot.imageObject = json.getJSONObject("ImageObject");
            slot.finishDownload = true;
            // needUpdate marks the slot so it is redrawn after the listener is told.
            slot.needUpdate = true;
            if (session.listener != null) session.listener.onBlockUpdated(block);
            session.sessionStore.saveBlock(block.toJson());
        } catch (JSONException e) {
            session.logError(e, null, false, false);
        }
    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("getImage onError: " + error, 'e', "Weyi-MtSessionManager.", true);
    }
}
