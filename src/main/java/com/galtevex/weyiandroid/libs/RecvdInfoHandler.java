/*
 * Handles the reply to a request for received-block information and merges it into the session's
 * matching block. The reply's RecvdInfo.RecvdData names a block by TextBlockId. That block, looked
 * up in the session rather than the one held here, has its response media rebuilt from the first
 * ImageList and AudioList entries, its texts, done state and failure flags updated, and its JSON
 * stored. An unfinished block is reported as cancelled and fetched again 1000 ms later through
 * RecvdBlockTask, so polling repeats until Done is true. A transport failure, an empty body, a
 * missing RecvdInfo or a malformed RecvdData marks the held block as network-failed instead.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecvdInfoHandler implements ResponseListener {

    final MtSessionManager session;
    /**
     * Block reported as failed when the request or the reply envelope fails; reply data itself is
     * applied to the block found by id.
     */
    final TextBlock3 block;
    final int blockId;

    RecvdInfoHandler(MtSessionManager session, TextBlock3 block, int blockId) {
        this.session = session;
        this.block = block;
        this.blockId = blockId;
    }

    @Override
    public void onResponse(int status, String result) {
        if (status != HttpURLConnection.HTTP_OK) {
            block.networkFailed = true;
            if (session.listener != null) session.listener.onBlockFailed(block, null, true);
        } else if (result != null) {
            JsonBuilder jb = new JsonBuilder(session.context);
            JSONObject json = (JSONObject) jb.parseJson(result);
            // A null or absent RecvdInfo counts as a failed reply, not as an empty one.
            if (json.isNull("RecvdInfo")) {
                block.networkFailed = true;
                if (session.listener != null) session.listener.onBlockFailed(block, null, true);
                return;
            } else {
                JSONObject infoO = null;
                try {
                    infoO = json.getJSONObject("RecvdInfo");
                    infoO = infoO.getJSONObject("RecvdData");
                } catch (JSONException jex) {
                    block.networkFailed = true;
                    if (session.listener != null)
                        session.listener.onBlockFailed(block, null, true);
                    session.logError(jex, null, false, false);
                    return;
                }
                // Without TextBlockId, or with an id the session does not hold, the reply is
                // dropped with no listener call and no further poll.
                if (!infoO.isNull("TextBlockId")) {
                    try {
                        int textBlockId = infoO.getInt("TextBlockId");
                        TextBlock3 b = session.findBlock(textBlockId);
                        if (b != null) {
                            // Response media are cleared first, so a reply without ImageList or
                            // AudioList leaves the block with none rather than keeping the earlier
                            // references.
                            b.rAudio = null;
                            b.rImage = null;

                            if (!infoO.isNull("TypedContent"))
                                b.responseContent = infoO.getJSONObject("TypedContent").getString("Content");
                            if (!infoO.isNull("ImageList")) {
                                JSONArray list = infoO.getJSONArray("ImageList");
                                if (list.length() > 0) {
                                    JSONObject imgObj = list.getJSONObject(0);
                                    ImageRef img = new ImageRef();
                                    // The image starts unfinished and marked for update; only the
                                    // first ImageList entry is used.
                                    img.finishDownload = false;
                                    img.needUpdate = true;
                                    img.imageId = imgObj.getInt("TextImageId");
                                    img.deviceVersionId = imgObj.getInt("DeviceImageSendId");
                                    // The download targets b, the block the image reference is
                                    // attached to.
                                    session.downloadImage(b, img.imageId);
                                    b.rImage = img;
                                }
                            }
                            if (!infoO.isNull("AudioList")) {
                                JSONArray list = infoO.getJSONArray("AudioList");
                                if (list.length() > 0) {
                                    JSONObject rec = list.getJSONObject(0);
                                    CallRecord record = new CallRecord();
                                    record.isSuccessful = false;
                                    record.isFinal = true;
                                    record.providerId = rec.getInt("TextAudioId");
                                    record.requestId = rec.getInt("DeviceAudioSendId");
                                    session.downloadAudio(b, record.providerId);
                                    b.rAudio = record;
                                }
                            }
                            // ASRText replaces the block's own content, while TypedContent above
                            // goes to the response side.
                            if (!infoO.isNull("ASRText")) b.content = infoO.getString("ASRText");
                            // An absent Done keeps the block's previous done state, and that state
                            // picks the branch below.
                            if (!infoO.isNull("Done"))
                                b.setDone(infoO.getBoolean("Done"));
                            // Only "Y" (or boolean true), in any case, marks failure; any other
                            // value, or an absent one, clears it.
                            if (!infoO.isNull("MTFailed")) {
                                String mtFailed = infoO.optString("MTFailed");
                                b.mtFailed = mtFailed.equalsIgnoreCase("Y") || mtFailed.equalsIgnoreCase("true");
                            } else {
                                b.mtFailed = false;
                            }
                            // A usable reply arrived, so any earlier network failure is cleared.
                            b.networkFailed = false;
                            // Both branches store the block; only the unfinished one reports
                            // onBlockCancelled and schedules another fetch on the calling thread's
                            // Looper.
                            if (b.done) {
                                if (session.listener != null) session.listener.onBlockReceived(b);
                                session.sessionStore.saveBlock(b.toJson());
                            } else {
                                if (session.listener != null) session.listener.onBlockCancelled(b);
                                (new Handler()).postDelayed(new RecvdBlockTask(this, b), 1000);
                                session.sessionStore.saveBlock(b.toJson());
                            }
                        }
                    } catch (JSONException jex) {
                        // Fields set before the malformed one stay set, but the block is then
                        // neither reported nor stored nor polled again.
                        session.logError(jex, null, false, false);
                    }
                }
            }
        } else {
            block.networkFailed = true;
            if (session.listener != null)
                session.listener.onBlockFailed(block, null, true);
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
