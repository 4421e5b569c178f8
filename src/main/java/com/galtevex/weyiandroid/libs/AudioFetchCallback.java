/*
 * Handles the server's reply to one audio download started by an AudioFetchTask, reading that
 * task's owner manager, block and blockId through the context field. A non-200 reply either ends
 * in onFileRemoved, when its body carries a Description, or schedules AudioRetryTask on a Handler
 * to call downloadAudio again after 3 seconds. A 200 reply may report the audio as killed, ask for
 * a 2-second retry through AudioNotReadyRetryTask, or deliver an AudioObject that is stored on
 * rAudio or mAudio, announced through onTextBlockUpdated and saved to the cache. The retry tasks
 * reach back through this callback to the same task, so each retry repeats the same block and id.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class AudioFetchCallback implements ResponseListener {

    /**
     * Shared with AudioRetryTask and AudioNotReadyRetryTask, which read owner, block and blockId
     * from it when they run.
     */
    final AudioFetchTask context;

    AudioFetchCallback(AudioFetchTask task) {
        context = task;
    }

    @Override
    public void onResponseCode(int statusCode) {
        // do nothing
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // Example: a 500 whose body has a non-null Description removes the file and is not
        // retried; a 500 with a null body, or a body whose Description is missing or null, is
        // retried after 3000 ms.
        if (statusCode != 200) {
            boolean isError = false;
            if (response != null) {
                JsonBuilder builder = new JsonBuilder(context.owner.context);
                Object parsed = builder.parseJson(response);
                // A body that does not parse to a JSONObject becomes an empty object, so every
                // isNull check below is true and the reply is treated as having none of these
                // keys.
                JSONObject jsonObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
                if (!jsonObject.isNull("Description")) {
                    isError = true;
                    if (context.owner.listener != null) {
                        context.owner.listener.onFileRemoved(context.block, context.blockId);
                    }
                }
            }

            if (!isError) {
                // retry fetch after 3 secs
                Handler h = new Handler();
                // new Handler() binds to the Looper of the thread running onResponse, so the retry
                // is posted back to that thread.
                h.postDelayed(new AudioRetryTask(this), 3000);
            }
        } else {
            // If no block is found by this id, the reply is dropped with no retry and no callback.
            TextBlock block = context.owner.findBlock(context.block.textBlockId);
            if (block != null) {
                JsonBuilder builder = new JsonBuilder(context.owner.context);
                Object parsed = builder.parseJson(response);
                JSONObject jsonObject = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
                if (!jsonObject.isNull("Killed")) {
                    // audio is being killed
                    if (context.owner.listener != null) {
                        context.owner.listener.onFileRemoved(context.block, context.blockId);
                    }
                } else {
                    // NotReady true schedules another attempt in 2000 ms and returns before any
                    // audio is stored; NotReady false, or a value getBoolean rejects (logged),
                    // falls through to the TextAudioId check.
                    if (!jsonObject.isNull("NotReady")) {
                        try {
                            boolean notReady = jsonObject.getBoolean("NotReady");
                            if (notReady) {
                                // retry after 2 secs
                                Handler h = new Handler();
                                h.postDelayed(new AudioNotReadyRetryTask(this), 2000);

                                return;
                            }
                        } catch (JSONException e) {
                            context.owner.logError(e, null, false, false);
                        }
                    }

                    if (!jsonObject.isNull("TextAudioId")) {
                        try {
                            // The reply goes to rAudio only when rAudio exists and its providerId
                            // equals TextAudioId, otherwise to mAudio. A missing AudioObject
                            // throws JSONException, which is logged and skips both the listener
                            // call and the cache save.
                            if (context.block.rAudio != null && context.block.rAudio.providerId == jsonObject.getInt("TextAudioId")) {
                                context.block.rAudio.payload = jsonObject.getJSONObject("AudioObject");
                                context.block.rAudio.isSuccessful = true;
                                context.block.rAudio.isFinal = true;
                            } else {
                                context.block.mAudio.payload = jsonObject.getJSONObject("AudioObject");
                                context.block.mAudio.isSuccessful = true;
                                context.block.mAudio.isFinal = true;
                            }

                            if (context.owner.listener != null) {
                                context.owner.listener.onTextBlockUpdated(context.block);
                            }

                            // Saved after the flags are set, so the cached block reloads with the
                            // AudioObject and both flags true.
                            context.owner.cache.saveBlock(context.block.toJson());
                        } catch (JSONException e) {
                            context.owner.logError(e, null, false, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        // Only logs; unlike a non-200 reply, no retry is scheduled and no file is removed.
        FileLogger.getInstance().log("getAudio onError: " + error, 'e', "Weyi-WeyiMTManager..", true);
    }
}
