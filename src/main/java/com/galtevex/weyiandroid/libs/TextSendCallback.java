/*
 * Handles a reply about a block's processing and keeps polling until the server reports Done. A
 * non-200 reply flags networkFailed, fires onTextBlockFinished and schedules TextSendRetryTask; a
 * 200 reply with Done false copies the response text and first audio entry into the block, fires
 * onTextBlockUpdated, caches it and schedules TextSendPollTask. Done true does the same copying,
 * also records DPTFailed and clears networkFailed, fires onTextBlockRefreshed and schedules
 * nothing. Both follow-up tasks call manager.fetchBlockData with block.textBlockId after 3000 ms.
 * A null body, the text null, a body that fails to parse or is not an object, or one without Done
 * ends polling with no callback.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TextSendCallback implements ResponseListener {

    final MtManager manager;
    final TextBlock block;

    TextSendCallback(MtManager mgr, TextBlock b) {
        this.manager = mgr;
        this.block = b;
    }

    @Override
    public void onResponseCode(int statusCode) {
        // do nothing
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // Example: a 503 sets networkFailed, the listener sees the block as finished, and 3000 ms
        // later the same block is fetched again; this repeats for as long as non-200 replies
        // arrive.
        if (statusCode != 200) {
            block.networkFailed = true;
            if (this.manager.listener != null) {
                this.manager.listener.onTextBlockFinished(this.block);
            }

            // poll until done
            Handler h = new Handler();
            h.postDelayed(new TextSendRetryTask(this), 3000);
        } else {
            if (response != null) {
                // The comparison ignores case, so a body of NULL is also treated as empty and ends
                // polling.
                if (!response.equalsIgnoreCase("null")) {
                    JsonBuilder builder = new JsonBuilder(this.manager.context);
                    Object res = builder.parseJson(response);

                    // isParsed and isObject are checked before the cast, so an array body is
                    // skipped rather than cast.
                    if (builder.isParsed()) {
                        if (builder.isObject()) {
                            JSONObject json = (JSONObject) res;
                            if (!json.isNull("Done")) {
                                try {
                                    if (json.getBoolean("Done")) {
                                        try {
                                            if (this.block != null) {
                                                if (!json.isNull("TypedContent")) {
                                                    JSONObject typedContentObject = json.getJSONObject("TypedContent");
                                                    // A TypedContent object without Content throws
                                                    // JSONException, which is logged and skips the
                                                    // audio, flags, listener call and cache save for
                                                    // this reply.
                                                    this.block.responseContent = typedContentObject.getString("Content");
                                                }

                                                if (!json.isNull("AudioList")) {
                                                    JSONArray audioListObject = json.getJSONArray("AudioList");
                                                    if (audioListObject.length() > 0) {
                                                        // Only the first AudioList entry is used, and an
                                                        // empty array leaves rAudio unchanged. The new
                                                        // record starts with isSuccessful false and isFinal
                                                        // true; AudioFetchCallback fills rAudio only when
                                                        // its TextAudioId equals providerId, so providerId
                                                        // must hold the TextAudioId read here.
                                                        JSONObject realAudioObj = audioListObject.getJSONObject(0);
                                                        CallRecord raudio = new CallRecord();

                                                        raudio.isSuccessful = false;
                                                        raudio.isFinal = true;
                                                        raudio.providerId = realAudioObj.getInt("TextAudioId");
                                                        raudio.requestId = realAudioObj.getInt("DeviceAudioSendId");

                                                        this.manager.downloadAudio(this.block, raudio.providerId);

                                                        this.block.rAudio = raudio;
                                                    }
                                                }
                                                if (!json.isNull("Done")) {
                                                    this.block.setDone(json.getBoolean("Done"));
                                                }

                                                if (!json.isNull("DPTFailed")) {
                                                    // Any non-null DPTFailed value, true or false, sets
                                                    // mtFailed; it is never cleared here.
                                                    this.block.mtFailed = true;
                                                }

                                                // A Done reply clears the networkFailed flag that an
                                                // earlier non-200 poll may have set.
                                                this.block.networkFailed = false;
                                                if (this.manager.listener != null) {
                                                    this.manager.listener.onTextBlockRefreshed(this.block);
                                                }

                                                // No reschedule follows, so a Done true reply is the
                                                // last poll this callback triggers.
                                                this.manager.cache.saveBlock(this.block.toJson());
                                            }
                                        } catch (JSONException e) {
                                            this.manager.logError(e, null, false, false);
                                        }
                                    } else {
                                        try {
                                            if (this.block != null) {
                                                if (!json.isNull("TypedContent")) {
                                                    JSONObject typedContentObject = json.getJSONObject("TypedContent");
                                                    // In this branch a JSONException also skips the 3000
                                                    // ms reschedule, so a malformed TypedContent or
                                                    // AudioList entry stops polling for this block.
                                                    this.block.responseContent = typedContentObject.getString("Content");
                                                }

                                                if (!json.isNull("AudioList")) {
                                                    JSONArray audioListObject = json.getJSONArray("AudioList");
                                                    if (audioListObject.length() > 0) {
                                                        JSONObject realAudioObj = audioListObject.getJSONObject(0);
                                                        CallRecord raudio = new CallRecord();

                                                        raudio.isSuccessful = false;
                                                        raudio.isFinal = true;
                                                        raudio.providerId = realAudioObj.getInt("TextAudioId");
                                                        raudio.requestId = realAudioObj.getInt("DeviceAudioSendId");

                                                        // Each Done false reply that carries AudioList calls
                                                        // downloadAudio again and replaces rAudio, so three
                                                        // such polls make three calls for the same audio.
                                                        this.manager.downloadAudio(this.block, raudio.providerId);

                                                        this.block.rAudio = raudio;
                                                    }
                                                }
                                                if (!json.isNull("Done")) {
                                                    this.block.setDone(json.getBoolean("Done"));
                                                }

                                                if (this.manager.listener != null) {
                                                    this.manager.listener.onTextBlockUpdated(this.block);
                                                }

                                                this.manager.cache.saveBlock(this.block.toJson());

                                                // poll until done
                                                Handler h = new Handler();
                                                // TextSendPollTask reads block.textBlockId when it
                                                // runs, so the next poll targets the block's current
                                                // id.
                                                h.postDelayed(new TextSendPollTask(this), 3000);
                                            }
                                        } catch (JSONException e) {
                                            this.manager.logError(e, null, false, false);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Reached when Done is present but getBoolean rejects it; only
                                    // printed, and polling stops.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(String error) {
    }
}
