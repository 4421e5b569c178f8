/*
 * Handles the server's reply to a provider request for one text block: it copies the reply text
 * and the first audio entry into that block and drives a polling loop. A reply whose Done is false
 * updates the block, tells the listener onBlockPolled and posts a FollowUpTask that asks the
 * provider again 3000 ms later. A reply whose Done is true updates the block, tells the listener
 * onBlockResumed and stores the block's JSON, which ends the loop. A non-200 status, an empty
 * body, a reply without Done or a call to onError leaves the block unchanged and schedules
 * nothing.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AudioResponseHandler implements ResponseListener {

    final MtSessionManager session;
    /**
     * Block that reply fields are written into; when it is null the reply is parsed but nothing is
     * updated and no further poll is scheduled.
     */
    final TextBlock3 block;

    AudioResponseHandler(MtSessionManager session, TextBlock3 block) {
        this.session = session;
        this.block = block;
    }

    @Override
    public void onResponse(int status, String result) {
        if (status == HttpURLConnection.HTTP_OK && result != null) {
            // The literal body null, in any case, counts as no reply.
            if (!result.equalsIgnoreCase("null")) {
                JsonBuilder jb = new JsonBuilder(session.context);
                Object obj = jb.parseJson(result);
                // Bodies that fail to parse, or that parse to a JSON array, are ignored.
                if (jb.isParsed() && jb.isObject()) {
                    JSONObject json = (JSONObject) obj;
                    try {
                        // A reply whose Done is missing or JSON null does nothing, so the polling
                        // loop stops here.
                        if (!json.isNull("Done")) {
                            if (json.getBoolean("Done")){
                                try {
                                    if (block != null) {
                                        if (!json.isNull("TypedContent"))
                                            block.responseContent = json.getJSONObject("TypedContent").getString("Content");
                                        if (!json.isNull("AudioList")) {
                                            JSONArray list = json.getJSONArray("AudioList");
                                            if (list.length() > 0) {
                                                JSONObject rec = list.getJSONObject(0);
                                                CallRecord record = new CallRecord();
                                                // The audio starts as not yet successful, and its
                                                // download is started with the TextAudioId read
                                                // next; only the first AudioList entry is used.
                                                record.isSuccessful = false;
                                                record.isFinal = true;
                                                record.providerId = rec.getInt("TextAudioId");
                                                record.requestId = rec.getInt("DeviceAudioSendId");
                                                session.downloadAudio(block, record.providerId);
                                                block.rAudio = record;
                                            }
                                        }
                                        if (!json.isNull("Done"))
                                            block.setDone(json.getBoolean("Done"));
                                        // Any non-null DPTFailed value, even false, marks the
                                        // block as failed; an absent one leaves mtFailed as it
                                        // was.
                                        if (!json.isNull("DPTFailed")) {
                                            block.mtFailed = true;
                                        }
                                        // A usable reply arrived, so any network failure from an
                                        // earlier attempt is cleared.
                                        block.networkFailed = false;
                                        if (session.listener != null)session.listener.onBlockResumed(block);
                                        // Only the finished branch persists the block; updates
                                        // from unfinished replies stay in memory until Done turns
                                        // true.
                                        session.sessionStore.saveBlock(block.toJson());
                                    }
                                } catch (JSONException jex) {
                                    session.logError(jex, null, false, false);
                                }
                            }else {
                                try {
                                    if (block != null) {
                                        if (!json.isNull("TypedContent"))
                                            block.responseContent = json.getJSONObject("TypedContent").getString("Content");
                                        if (!json.isNull("AudioList")) {
                                            JSONArray list = json.getJSONArray("AudioList");
                                            if (list.length() > 0) {
                                                JSONObject rec = list.getJSONObject(0);
                                                CallRecord record = new CallRecord();
                                                record.isSuccessful = false;
                                                record.isFinal = true;
                                                record.providerId = rec.getInt("TextAudioId");
                                                record.requestId = rec.getInt("DeviceAudioSendId");
                                                session.downloadAudio(block, record.providerId);
                                                block.rAudio = record;
                                            }
                                        }
                                        if (!json.isNull("Done"))
                                            block.setDone(json.getBoolean("Done"));
                                        // Each unfinished reply schedules exactly one more
                                        // provider request, posted on the calling thread's Looper
                                        // 3000 ms later through FollowUpTask.
                                        if (session.listener != null)session.listener.onBlockPolled(block);
                                        (new Handler()).postDelayed(new FollowUpTask(this), 3000);
                                    }
                                } catch (JSONException jex) {
                                    session.logError(jex, null, false, false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A Done value that is not a boolean lands here; it is only printed, and
                        // the loop ends.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onResponseCode(int code) {
        // not used
    }

    @Override
    public void onError(String msg) {
    }
}
