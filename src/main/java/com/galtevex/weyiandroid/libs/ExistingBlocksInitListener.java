/*
 * Handles the server's session-init response by storing the session and block ids, replacing the
 * manager's language lists and selections, saving state, and then rebuilding the manager's block
 * list from ExistingBlocks. While it rebuilds, it starts image and audio downloads and caches each
 * block. All results are written into fields of the shared MtManager. The listener learns of
 * success through onTextBlocksLoaded or of failure through onSessionError. Blocks whose DPT status
 * is still in progress are refetched a second later by DelayedInactiveBlockTask, which reaches the
 * manager through this object's manager field.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class ExistingBlocksInitListener implements ResponseListener {

    final MtManager manager;

    ExistingBlocksInitListener(MtManager manager) {

        this.manager = manager;

    }

    @Override
    public void onResponse(int code, String response) {

        // Any code other than 200 reports a session error and clears started, and the response
        // body is not examined.
        if(code != 200) {
            if (manager.listener != null) manager.listener.onSessionError();
            manager.started = false;
        } else if(response != null) {
            JSONObject jData = (JSONObject) (new JsonBuilder(manager.context)).parseJson(response);

            // A bad session or block id is only logged, and parsing continues with the previous
            // value kept.
            if(!jData.isNull("TextSessionId")) {
                try {
                    manager.sessionId = jData.getInt("TextSessionId");
                } catch(JSONException e) {
                    manager.logError(e, null, false, false);
                }
            }

            if(!jData.isNull("TextBlockId")) {
                try {
                    manager.blockId = jData.getInt("TextBlockId");
                } catch(JSONException e) {
                    manager.logError(e, null, false, false);
                }
            }

            if(!jData.isNull("Languages")) {
                try {

                    JSONObject jLang = jData.getJSONObject("Languages");

                    JSONArray jFrom = jLang.getJSONArray("From");
                    JSONArray jTo = jLang.getJSONArray("To");

                    manager.fromLanguage = jLang.getJSONObject("FromSelected");
                    manager.toLanguage = jLang.getJSONObject("ToSelected");

                    JSONObject jL;

                    // The list is created on first use and cleared each time, so a repeated init
                    // replaces the entries instead of appending to them.
                    if(manager.fromList == null) manager.fromList = new ArrayList<JSONObject>();
                    manager.fromList.clear();

                    for(int i = 0; i < jFrom.length(); i++) {
                        jL = jFrom.getJSONObject(i);
                        manager.fromList.add(jL);
                    }

                    if(manager.toList == null) manager.toList = new ArrayList<JSONObject>();
                    manager.toList.clear();

                    for(int i = 0; i < jTo.length(); i++) {
                        jL = jTo.getJSONObject(i);
                        manager.toList.add(jL);
                    }

                } catch(JSONException e) {
                    // A malformed Languages object marks the session not started, reports the
                    // error and returns before saveState and block loading.
                    manager.started = false;
                    if (manager.listener != null) manager.listener.onSessionError();
                    manager.logError(e, null, false, false);
                    return;
                }
            }

            // Saved even when Languages is absent.
            manager.saveState();

            // blockId is reset here and then overwritten by every Data entry, skipped ones
            // included. It ends as the last entry's id, or -1 when ExistingBlocks is absent or
            // Data is empty. Example: ids 5, 7 and 9 with active id 9 leave blockId at 9, while
            // only blocks 5 and 7 can be added.
            manager.blockId = -1;

            if(!jData.isNull("ExistingBlocks")) {
                try {
                    JSONObject jBlocks = jData.getJSONObject("ExistingBlocks");
                    manager.retryCount = jBlocks.getInt("TextBlockRecvdId");
                    int activeId = jBlocks.getInt("ActiveTextBlockIdSelf");

                    JSONArray jData2 = jBlocks.getJSONArray("Data");

                    for(int i = 0; i < jData2.length(); i++) {
                        JSONObject jBlock = jData2.getJSONObject(i);
                        int tid = jBlock.getInt("TextBlockId");
                        manager.blockId = tid;

                        // The entry matching ActiveTextBlockIdSelf is neither rebuilt nor cached.
                        if(activeId == tid) continue;

                        //Blocks without both self and other data are skipped
                        if(jBlock.isNull("Self") || jBlock.isNull("Other")) continue;

                        JSONObject jSelf = jBlock.getJSONObject("Self");
                        JSONObject jOther = jBlock.getJSONObject("Other");

                        TextBlock b = new TextBlock(tid, 1, manager);

                        // Without DPTStatus, isDpt, done and mtFailed keep the constructor's
                        // values. With it, "I" leaves the block not done and schedules a refetch
                        // after 1000 ms, "S" marks it done, and any other value, such as "F",
                        // marks it done with mtFailed set. All comparisons ignore case.
                        if(!jBlock.isNull("DPTStatus")) {
                            String status = jBlock.getString("DPTStatus");

                            b.isDpt = true;
                            if(status.equalsIgnoreCase("I")) {
                                b.done = false;
                                b.mtFailed = false;
                                // new Handler() binds to the calling thread's Looper, so this
                                // method must run on a thread that has one.
                                final int blockIdToShow = tid;
                                (new Handler()).postDelayed(new DelayedInactiveBlockTask(this, blockIdToShow), 1000);
                            } else if(status.equalsIgnoreCase("S")) {
                                b.done = true;
                                b.mtFailed = false;
                            } else {
                                b.done = true;
                                b.mtFailed = true;
                            }
                        }

                        b.networkFailed = false;

                        if(!jSelf.isNull("TypedContent")) {
                            JSONObject jTyped = jSelf.getJSONObject("TypedContent");
                            b.content = jTyped.getString("Content");
                        }

                        if(!jSelf.isNull("ImageList")) {
                            JSONArray jImages = jSelf.getJSONArray("ImageList");

                            // Only the first image and the first audio entry of each list are
                            // used, and an empty list leaves the block's field untouched.
                            if(jImages.length() > 0) {
                                JSONObject jImg = jImages.getJSONObject(0);
                                ImageRef iref = new ImageRef();
                                iref.finishDownload=false;
                                iref.needUpdate=true;
                                iref.imageId = jImg.getInt("TextImageId");
                                iref.deviceVersionId = jImg.getInt("DeviceImageSendId");

                                // The download starts before the reference is attached to the
                                // block.
                                manager.downloadImage(b, iref.imageId);
                                b.mImage = iref;
                            }
                        }

                        if(!jSelf.isNull("AudioList")) {
                            JSONArray jAudios = jSelf.getJSONArray("AudioList");

                            if(jAudios.length() > 0) {
                                JSONObject jAud = jAudios.getJSONObject(0);

                                CallRecord call = new CallRecord();
                                call.isSuccessful = false;
                                // Each audio record starts as not successful and final.
                                // SessionInitListener later requests again any cached audio whose
                                // record is still not successful and has a nonzero providerId.
                                call.isFinal = true;
                                call.providerId = jAud.getInt("TextAudioId");
                                call.requestId = jAud.getInt("DeviceAudioSendId");

                                manager.downloadAudio(b, call.providerId);
                                b.mAudio = call;
                            }
                        }

                        if(!jOther.isNull("TypedContent")) {
                            JSONObject jTyped = jOther.getJSONObject("TypedContent");
                            // The Other side's text goes to responseContent and its media to
                            // rImage and rAudio, mirroring the Self fields.
                            b.responseContent = jTyped.getString("Content");
                        }

                        if(!jOther.isNull("ImageList")){
                            JSONArray jImages = jOther.getJSONArray("ImageList");

                            if(jImages.length() > 0) {
                                JSONObject jImg = jImages.getJSONObject(0);
                                ImageRef iref = new ImageRef();
                                iref.finishDownload=false;
                                iref.needUpdate=true;
                                iref.imageId = jImg.getInt("TextImageId");
                                iref.deviceVersionId = jImg.getInt("DeviceImageSendId");

                                manager.downloadImage(b, iref.imageId);
                                b.rImage = iref;
                            }
                        }

                        if(!jOther.isNull("AudioList")) {
                            JSONArray jAudios = jOther.getJSONArray("AudioList");

                            if(jAudios.length() > 0) {
                                JSONObject jAud = jAudios.getJSONObject(0);

                                CallRecord call = new CallRecord();
                                call.isSuccessful = false;
                                call.isFinal = true;
                                call.providerId = jAud.getInt("TextAudioId");
                                call.requestId = jAud.getInt("DeviceAudioSendId");

                                manager.downloadAudio(b, call.providerId);
                                b.rAudio = call;
                            }
                        }

                        // The block list is created lazily and only appended to here, so blocks
                        // from an earlier load stay in it.
                        if(manager.blocks == null) manager.blocks = new ArrayList<>();
                        manager.blocks.add(b);

                        // Each added block is also written to the cache, which SessionInitListener
                        // reads back with loadBlocks.
                        manager.cache.saveBlock(b.toJson());
                    }

                } catch(JSONException e) {
                    // A parse failure here reports a session error but does not return. Blocks
                    // added before it remain, and the code below can still mark the session
                    // started.
                    if (manager.listener != null) manager.listener.onSessionError();
                    manager.logError(e, null, false, false);
                }
            }

            // started becomes true, and onTextBlocksLoaded runs synchronously, only when a
            // listener is set; without one, started keeps its earlier value.
            if(manager.listener != null) {
                manager.started = true;
                manager.listener.onTextBlocksLoaded();
            }

        } else {
            // A 200 with no body reports a session error but leaves started unchanged.
            if (manager.listener != null) manager.listener.onSessionError();
        }
    }

    @Override
    public void onResponseCode(int code) {

    }

    @Override
    public void onError(String error) {
        // Errors are only logged here, and started and the listener are left untouched.
        FileLogger.getInstance().log("initialize onError: " + error, 'e', "Weyi-WeyiMTManager..", true);
    }
    
}
