/*
 * Handles the reply to starting a session: it records the session and block ids, loads the
 * language lists, rebuilds the session's blocks, schedules their polling and finally marks the
 * session started. Blocks come from local storage when stored blocks exist and restoreSession
 * succeeds; otherwise they are built from the server's ExistingBlocks and written to storage. Each
 * unfinished block gets a delayed task: non-DPT blocks fetch their data after 2000 ms, and DPT
 * blocks ask the provider again after 1000 ms. SessionPollTask reports onSessionStarted 500 ms
 * after the reply, so on the shared Looper that call comes before any of these block tasks run.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;
import android.util.Log;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionInitHandler implements ResponseListener {

    final MtSessionManager session;

    SessionInitHandler(MtSessionManager session) {
        this.session = session;
    }

    @Override
    public void onResponse(int status, String result) {
        if (status != HttpURLConnection.HTTP_OK) {
            if (session.listener != null) session.listener.onSessionError();
            // A failed status clears started and schedules nothing.
            session.started = false;
        } else if (result != null) {
            JsonBuilder jb = new JsonBuilder(session.context);
            JSONObject json = (JSONObject) jb.parseJson(result);
            // Each id is read on its own; a malformed one is logged, the previous value is kept,
            // and the rest of the reply is still processed.
            if (!json.isNull("TextSessionId")) {
                try {
                    session.textSessionId = json.getInt("TextSessionId");
                } catch (JSONException jex) {
                    session.logError(jex, null, false, false);
                }
            }
            if (!json.isNull("TextBlockId")) {
                try {
                    session.textBlockId = json.getInt("TextBlockId");
                } catch (JSONException jex) {
                    session.logError(jex, null, false, false);
                }
            }

            // Without Languages nothing else happens: no blocks are loaded, started is not set and
            // onSessionStarted is never scheduled.
            if (!json.isNull("Languages")) {
                try {
                    JSONObject langs = json.getJSONObject("Languages");
                    JSONArray fromL = langs.getJSONArray("From");
                    JSONArray toL = langs.getJSONArray("To");
                    // The selected languages are assigned before the lists are rebuilt, so a
                    // JSONException after this point can leave the new selections beside partly
                    // rebuilt lists.
                    session.fromLanguage = langs.getJSONObject("FromSelected");
                    session.toLanguage = langs.getJSONObject("ToSelected");
                    if (session.fromList == null) {
                        session.fromList = new ArrayList<>();
                    }
                    // The same list object is kept and refilled in the server's order; for
                    // example, a From array of three languages leaves exactly those three,
                    // whatever the list held before.
                    session.fromList.clear();
                    for (int i = 0; i < fromL.length(); i++) {
                        JSONObject item = fromL.getJSONObject(i);
                        session.fromList.add(item);
                    }
                    if (session.toList == null) {
                        session.toList = new ArrayList<>();
                    }
                    session.toList.clear();
                    for (int i = 0; i < toL.length(); i++) {
                        JSONObject item = toL.getJSONObject(i);
                        session.toList.add(item);
                    }
                } catch (JSONException jex) {
                    // A malformed Languages block aborts startup: started is cleared, the error is
                    // reported, and nothing is saved or restored.
                    session.started = false;
                    if (session.listener != null) session.listener.onSessionError();
                    session.logError(jex, null, false, false);
                    return;
                }
                // Session state is saved with the new ids and languages before the stored blocks
                // are read and restoreSession runs.
                session.saveSession();
                JSONArray blocks = null;
                blocks = session.sessionStore.loadBlocks(0);
                boolean bSession = session.restoreSession();
                // Server blocks are used when storage holds none (null or an empty array) or
                // restoreSession returns false; for example, three stored blocks with a successful
                // restore take the else branch instead.
                if (blocks == null || blocks.length() == 0 || !bSession) {
                    // nothing stored to restore: build the blocks from the server's existing ones
                    if (!json.isNull("ExistingBlocks")) {
                        try {
                            JSONObject sd = json.getJSONObject("ExistingBlocks");
                            // textBlockRecvdId comes from ExistingBlocks; the active own block id
                            // is read only to leave that block out of the rebuilt list.
                            session.textBlockRecvdId = sd.getInt("TextBlockRecvdId");
                            int textBlockActiveId = sd.getInt("ActiveTextBlockIdSelf");
                            JSONArray tba = sd.getJSONArray("Data");
                            for (int i = 0; i < tba.length(); i++) {
                                JSONObject obj = tba.getJSONObject(i);
                                int textBlockId = obj.getInt("TextBlockId");
                                if (textBlockActiveId == textBlockId) continue;
                                // Entries that lack either side are skipped, so every rebuilt
                                // block has both its own and the other party's data.
                                if (obj.isNull("Self") || obj.isNull("Other")) continue;
                                JSONObject self = obj.getJSONObject("Self");
                                JSONObject other = obj.getJSONObject("Other");
                                TextBlock3 block = new TextBlock3(textBlockId, session.textSessionId, session);
                                if (!obj.isNull("DPTStatus")) {
                                    String dptStatus = obj.getString("DPTStatus");
                                    block.isDpt = true;
                                    if (dptStatus.equalsIgnoreCase("I")) {
                                        block.done = false;
                                        block.mtFailed = false;
                                        (new Handler()).postDelayed(new DptBlockTask(this,textBlockId), 1000);
                                    } else if (dptStatus.equalsIgnoreCase("S")) {
                                        block.done = true;
                                        block.mtFailed = false;
                                    } else {
                                        block.done = true;
                                        block.mtFailed = true;
                                    }
                                }
                                // A present MTFailed replaces the failure flag set from DPTStatus:
                                // Y in any case sets it, and any other value clears it.
                                if (!obj.isNull("MTFailed")) {
                                    String mtFailed = obj.getString("MTFailed");
                                    if (mtFailed.equalsIgnoreCase("Y")) block.mtFailed = true;
                                    else block.mtFailed = false;
                                }
                                block.networkFailed = false;
                                // Done sets done in every case and replaces the value taken from
                                // DPTStatus, with absent meaning unfinished; for example,
                                // DPTStatus S without Done leaves done false.
                                if (!obj.isNull("Done")) block.done = obj.getBoolean("Done");
                                else block.done = false;
                                // Only unfinished non-DPT blocks get a data fetch, 2000 ms later;
                                // an unfinished DPT block gets only the task posted for status I,
                                // if any.
                                if (!block.done&&!block.isDpt){
                                    (new Handler()).postDelayed(new BlockFetchTask(this,block), 2000);
                                }
                                // Self fills the block's own side (content, mImage, mAudio) and
                                // Other fills the response side (responseContent, rImage, rAudio);
                                // each list gives only its first entry, and each media item found
                                // starts a download at once.
                                if (!self.isNull("TypedContent"))
                                    block.content = self.getJSONObject("TypedContent").getString("Content");
                                if (!self.isNull("ImageList")) {
                                    JSONArray list = self.getJSONArray("ImageList");
                                    if (list.length() > 0) {
                                        JSONObject imgObj = list.getJSONObject(0);
                                        ImageRef img = new ImageRef();
                                        img.finishDownload = false;
                                        img.needUpdate = true;
                                        img.imageId = imgObj.getInt("TextImageId");
                                        img.deviceVersionId = imgObj.getInt("DeviceImageSendId");
                                        session.downloadImage(block, img.imageId);
                                        block.mImage = img;
                                    }
                                }
                                if (!self.isNull("AudioList")) {
                                    JSONArray list = self.getJSONArray("AudioList");
                                    if (list.length() > 0) {
                                        JSONObject rec = list.getJSONObject(0);
                                        CallRecord record = new CallRecord();
                                        record.isSuccessful = false;
                                        record.isFinal = true;
                                        record.providerId = rec.getInt("TextAudioId");
                                        record.requestId = rec.getInt("DeviceAudioSendId");
                                        session.downloadAudio(block, record.providerId);
                                        block.mAudio = record;
                                    }
                                }
                                if (!other.isNull("TypedContent"))
                                    block.responseContent = other.getJSONObject("TypedContent").getString("Content");
                                if (!other.isNull("ImageList")) {
                                    JSONArray list = other.getJSONArray("ImageList");
                                    if (list.length() > 0) {
                                        JSONObject imgObj = list.getJSONObject(0);
                                        ImageRef img = new ImageRef();
                                        img.finishDownload = false;
                                        img.needUpdate = true;
                                        img.imageId = imgObj.getInt("TextImageId");
                                        img.deviceVersionId = imgObj.getInt("DeviceImageSendId");
                                        session.downloadImage(block, img.imageId);
                                        block.rImage = img;
                                    }
                                }
                                if (!other.isNull("AudioList")) {
                                    JSONArray list = other.getJSONArray("AudioList");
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
                                // The list is created when missing, and blocks are appended in
                                // server order after any entries it already holds.
                                if (session.blocks == null) session.blocks = new ArrayList<>();
                                session.blocks.add(block);
                            }
                        } catch (JSONException jex) {
                            // A malformed entry stops the loop and reports an error, but blocks
                            // added before it are kept and saved below, and the session still
                            // starts.
                            if (session.listener != null) session.listener.onSessionError();
                            session.logError(jex, null, false, false);
                        }
                        // Every block in the session list, not only those just built, is written
                        // to storage; blocks whose toJson returns null are skipped.
                        for (TextBlock3 block : session.blocks) {
                            JSONObject o = block.toJson();
                            if (o == null) continue;
                            session.sessionStore.saveBlock(o);
                        }
                    }
                }else {
                    for (int i = 0; i<blocks.length(); i++){
                        try {
                            // Each stored JSON object is turned back into a block; entries that
                            // fail are printed and skipped.
                            JSONObject block = blocks.getJSONObject(i);
                            if (session.blocks == null){
                                session.blocks = new ArrayList<>();
                            }
                            session.blocks.add((new TextBlock3(block,session.self)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Downloads restart only for the block's own media: audio that is not yet
                    // successful and has a non-zero provider id, and images that are not finished
                    // and have a non-zero image id.
                    for (TextBlock3 block : session.blocks){
                        if (block.mAudio!=null) {
                            if (!block.mAudio.isSuccessful&&block.mAudio.providerId!=0){
                                session.downloadAudio(block, block.mAudio.providerId);
                                Log.i("WEYILanguage", "Get Audio");
                            }
                        }
                        if (block.mImage!=null){
                            if (!block.mImage.finishDownload&&block.mImage.imageId!=0){
                                session.downloadImage(block, block.mImage.imageId);
                                Log.i("WEYILanguage", "Get Image");
                            }
                        }
                        // Unfinished non-DPT blocks fetch their data after 2000 ms, unfinished DPT
                        // blocks ask the provider again after 1000 ms, and finished blocks get no
                        // task.
                        if (!block.done&&!block.isDpt){
                            (new Handler()).postDelayed(new FetchBlockTask(this,block.textBlockId), 2000);
                            Log.i("WEYIBLOCK", "textblock"+String.valueOf(block.isDpt));
                        }else if (!block.done&&block.isDpt){
                            (new Handler()).postDelayed(new TextBlockTask(this,block.textBlockId), 1000);
                            Log.i("WEYIBLOCK", "dptblock"+String.valueOf(block.isDpt));
                        }

                    }
                    Log.i("WEYILanguage", String.valueOf(bSession));
                }
                // Started is set on both paths, even after a logged error in the server-block
                // loop; the listener hears onSessionStarted 500 ms later through SessionPollTask.
                session.started = true;
                (new Handler()).postDelayed(new SessionPollTask(this), 500);
            }
        } else {
            // A 200 reply with no body reports the error, leaves started as it was and posts no
            // task.
            if (session.listener != null) session.listener.onSessionError();
        }
    }

    @Override
    public void onResponseCode(int code) {
        //not used
    }

    @Override
    public void onError(String msg) {
        // Only logged; ApiRequestTask then delivers onResponse(0, null), which reports onSessionError.
        FileLogger.getInstance().log("initialize onError: " + msg, 'e', "Weyi-WeyiMTManager..", true);
    }
}
