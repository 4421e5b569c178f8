/*
 * Fetches one audio of a machine-translation block through MtSessionManager. run starts a GET on
 * the shared thread-pool executor and records the task in session.tasks. The reply then decides
 * the next step: report that a retry is needed, schedule another download through
 * session.downloadAudio, or fill the matching audio slot, notify the listener and save the block.
 * Replies for a block the session no longer finds are ignored.
 */
package com.galtevex.weyiandroid.libs;

import android.os.AsyncTask;
import android.os.Handler;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one audio of a machine-translation block (MtSessionManager's twin of AudioFetchTask)
 * and stores it in the block's rAudio or mAudio slot.
 */
class AudioFetchTask2 implements Runnable, ResponseListener {

    final MtSessionManager session;
    final TextBlock3 block;
    final int audioId;

    AudioFetchTask2(MtSessionManager session, TextBlock3 block, int audioId) {
        this.session = session;
        this.block = block;
        this.audioId = audioId;
    }

    @Override
    public void run() {
        ApiRequestTask task = new ApiRequestTask(session.context, session.activity, this, HttpMethod.GET,
                "Client/Text/Audio/" + audioId, false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // The task is added to the session's list after it has been started.
        session.tasks.add(task);
    }

    private void retry(long delay) {
        // A retry goes back through session.downloadAudio, which does not reuse this object's
        // task.
        new Handler().postDelayed(() -> session.downloadAudio(block, audioId), delay);
    }

    @Override
    public void onResponseCode(int statusCode) {
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // A null reply or a body that is not a JSON object leaves json null.
        Object parsed = response == null ? null : new JsonBuilder(session.context).parseJson(response);
        JSONObject json = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        if (statusCode != 200) {
            // A reply with a Description is final; anything else is tried again after 3 s.
            if (json != null && !json.isNull("Description")) {
                if (session.listener != null) session.listener.onRetryNeeded(block, audioId);
            } else {
                retry(3000);
            }
            return;
        }
        // Stops here if the block was removed from the session while the request was running.
        if (json == null || session.findBlock(block.textBlockId) == null) return;
        try {
            // Checks are made in order: Killed first, then NotReady true (polled again after 2000
            // ms), then TextAudioId.
            if (!json.isNull("Killed")) {
                if (session.listener != null) session.listener.onRetryNeeded(block, audioId);
            } else if (!json.isNull("NotReady") && json.getBoolean("NotReady")) {
                retry(2000);
            } else if (!json.isNull("TextAudioId")) {
                // The reply's TextAudioId chooses the slot. For example, if rAudio.providerId is
                // 42 and the reply says 42, rAudio is filled; any other id fills mAudio.
                CallRecord slot = block.rAudio != null && block.rAudio.providerId == json.getInt("TextAudioId") ? block.rAudio : block.mAudio;
                slot.payload = json.getJSONObject("AudioObject");
                slot.isSuccessful = true;
                slot.isFinal = true;
                if (session.listener != null) session.listener.onBlockUpdated(block);
                // The block is saved after the listener has been told, so the stored copy includes
                // the new payload and final flags.
                session.sessionStore.saveBlock(block.toJson());
            }
        } catch (JSONException e) {
            session.logError(e, null, false, false);
        }
    }

    @Override
    public void onError(String error) {
        FileLogger.getInstance().log("getAudio onError: " + error, 'e', "Weyi-MtSessionManager.", true);
    }
}
