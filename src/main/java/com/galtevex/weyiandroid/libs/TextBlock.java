/*
 * Holds one exchange of a text session: the sent content, the server's response content, two audio
 * records and two image references, plus status flags. The response callbacks fill these fields,
 * and each of them stores the block by passing toJson() to manager.cache.saveBlock. The JSONObject
 * constructor reads the same keys toJson writes, so a cached block can be rebuilt with its audio
 * and image state; each nested record uses the keys AudioId or ImageId, DeviceVersionId,
 * AudioObject or ImageObject, FinishDownload and NeedUpdate.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBlock {

    /**
     * Server id; 0 when read from JSON without TextBlockId, and rewritten by PackageImageCallback
     * once the server assigns one. Callbacks look the block up by this value with findBlock.
     */
    public int textBlockId;
    public int textSessionId;
    public String content;
    public String responseContent;
    /**
     * An audio reply fills rAudio when its TextAudioId equals rAudio.providerId and mAudio
     * otherwise; TextSendCallback creates rAudio from the first AudioList entry.
     */
    public CallRecord mAudio;
    public CallRecord rAudio;
    public ImageRef mImage;
    public ImageRef rImage;
    /**
     * Mirrors the server's Done flag; a block built by id starts false.
     */
    public boolean done;
    /**
     * Set from MTFailed on load, and set true by TextSendCallback when any DPTFailed value is
     * present.
     */
    public boolean mtFailed;
    /**
     * True after a non-200 send poll; cleared when a poll reports Done true.
     */
    public boolean networkFailed;
    /**
     * supportReal and isDpt start true in the id constructor but stay false when read from JSON
     * that lacks SupportReal or IsDPT.
     */
    public boolean supportReal;
    public boolean isDpt;

    public MtManager manager;

    public TextBlock(int textBlockId, int textSessionId, MtManager man) {
        this.textBlockId = textBlockId;
        this.textSessionId = textSessionId;

        this.content = "";
        this.responseContent = "";
        this.mAudio = null;
        this.rAudio = null;
        this.mImage = null;
        this.rImage = null;
        this.manager = man;
        this.mtFailed = false;
        this.networkFailed = false;
        this.supportReal = true;
        this.isDpt = true;
    }

    /**
     * Keys that are missing or JSON null keep Java defaults (0, false, null), except content and
     * responseContent, which fall back to an empty string. A JSONException stops parsing where it
     * occurs and is only printed: an MImage without ImageId leaves mImage, mAudio, rImage and
     * rAudio all null.
     */
    public TextBlock(JSONObject json, MtManager man) {
        this.manager = man;
        // A null json yields a block with only manager set and content still null.
        if (json != null) {
            try {
                if (!json.isNull("TextBlockId")) {
                    this.textBlockId = json.getInt("TextBlockId");
                }
                if (!json.isNull("TextSessionId")) {
                    this.textSessionId = json.getInt("TextSessionId");
                }
                if (!json.isNull("Content")) {
                    this.content = json.getString("Content");
                } else {
                    this.content = "";
                }

                if (!json.isNull("ResponseContent")) {
                    this.responseContent = json.getString("ResponseContent");
                } else {
                    this.responseContent = "";
                }

                if (!json.isNull("MTFailed")) {
                    this.mtFailed = json.getBoolean("MTFailed");
                }

                if (!json.isNull("SupportReal")) {
                    this.supportReal = json.getBoolean("SupportReal");
                }

                if (!json.isNull("IsDPT")) {
                    this.isDpt = json.getBoolean("IsDPT");
                }

                if (!json.isNull("Done")) {
                    this.done = json.getBoolean("Done");
                }

                if (!json.isNull("NetworkFailed")) {
                    this.networkFailed = json.getBoolean("NetworkFailed");
                }

                if (!json.isNull("MImage")) {
                    ImageRef mimage = new ImageRef();
                    JSONObject mobj = json.getJSONObject("MImage");
                    mimage.imageObject = mobj.getJSONObject("ImageObject");
                    mimage.imageId = mobj.getInt("ImageId");
                    mimage.deviceVersionId = mobj.getInt("DeviceVersionId");
                    mimage.finishDownload = mobj.getBoolean("FinishDownload");
                    mimage.needUpdate = mobj.getBoolean("NeedUpdate");
                    this.mImage = mimage;
                }

                if (!json.isNull("MAudio")) {
                    CallRecord maudio = new CallRecord();
                    JSONObject maudioObj = json.getJSONObject("MAudio");

                    // AudioId maps to providerId, DeviceVersionId to requestId, FinishDownload to
                    // isSuccessful and NeedUpdate to isFinal, mirroring toJson.
                    maudio.payload = maudioObj.getJSONObject("AudioObject");
                    maudio.providerId = maudioObj.getInt("AudioId");
                    maudio.requestId = maudioObj.getInt("DeviceVersionId");
                    maudio.isSuccessful = maudioObj.getBoolean("FinishDownload");
                    maudio.isFinal = maudioObj.getBoolean("NeedUpdate");
                    this.mAudio = maudio;
                }

                if (!json.isNull("RImage")) {
                    ImageRef mimage = new ImageRef();
                    JSONObject mobj = json.getJSONObject("RImage");
                    mimage.imageObject = mobj.getJSONObject("ImageObject");
                    mimage.imageId = mobj.getInt("ImageId");
                    mimage.deviceVersionId = mobj.getInt("DeviceVersionId");
                    mimage.finishDownload = mobj.getBoolean("FinishDownload");
                    mimage.needUpdate = mobj.getBoolean("NeedUpdate");
                    this.rImage = mimage;
                }

                if (!json.isNull("RAudio")) {
                    CallRecord maudio = new CallRecord();
                    JSONObject maudioObj = json.getJSONObject("RAudio");

                    maudio.payload = maudioObj.getJSONObject("AudioObject");
                    maudio.providerId = maudioObj.getInt("AudioId");
                    maudio.requestId = maudioObj.getInt("DeviceVersionId");
                    maudio.isSuccessful = maudioObj.getBoolean("FinishDownload");
                    maudio.isFinal = maudioObj.getBoolean("NeedUpdate");
                    this.rAudio = maudio;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four nested objects are written only when their record exists and its imageObject or
     * payload is non-null, so a record without data is dropped and reloads as null. Any exception
     * returns null instead of a partial object, and callers pass that result straight to
     * cache.saveBlock.
     */
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            Log.i("WEYIFile", "before image/audio");
            ret.put("TextBlockId", this.textBlockId);
            ret.put("TextSessionId", this.textSessionId);
            ret.put("Content", this.content);
            ret.put("ResponseContent", this.responseContent);
            ret.put("MTFailed", this.mtFailed);
            ret.put("SupportReal", this.supportReal);
            ret.put("IsDPT", this.isDpt);
            ret.put("Done", this.done);
            ret.put("NetworkFailed", this.networkFailed);

            Log.i("WEYIFile", "before mimage");
            if (this.mImage != null && this.mImage.imageObject != null) {
                JSONObject mimage = new JSONObject();
                mimage.put("ImageId", this.mImage.imageId);
                mimage.put("ImageObject", this.mImage.imageObject);
                mimage.put("DeviceVersionId", this.mImage.deviceVersionId);
                mimage.put("FinishDownload", this.mImage.finishDownload);
                mimage.put("NeedUpdate", this.mImage.needUpdate);
                ret.put("MImage", mimage);
            }

            Log.i("WEYIFile", "before maudio");
            if (this.mAudio != null && this.mAudio.payload != null) {
                JSONObject maudio = new JSONObject();
                maudio.put("AudioId", this.mAudio.providerId);
                maudio.put("DeviceVersionId", this.mAudio.requestId);
                maudio.put("AudioObject", this.mAudio.payload);

                maudio.put("FinishDownload", this.mAudio.isSuccessful);
                maudio.put("NeedUpdate", this.mAudio.isFinal);
                ret.put("MAudio", maudio);
            }

            Log.i("WEYIFile", "before raudio");
            if (this.rAudio != null && this.rAudio.payload != null) {
                JSONObject raudio = new JSONObject();
                raudio.put("AudioId", this.rAudio.providerId);
                raudio.put("DeviceVersionId", this.rAudio.requestId);
                raudio.put("AudioObject", this.rAudio.payload);

                raudio.put("FinishDownload", this.rAudio.isSuccessful);
                raudio.put("NeedUpdate", this.rAudio.isFinal);
                ret.put("RAudio", raudio);
            }

            Log.i("WEYIFile", "before rimage");
            if (this.rImage != null && this.rImage.imageObject != null) {
                JSONObject mimage = new JSONObject();
                mimage.put("ImageId", this.rImage.imageId);
                mimage.put("ImageObject", this.rImage.imageObject);
                mimage.put("DeviceVersionId", this.rImage.deviceVersionId);
                mimage.put("FinishDownload", this.rImage.finishDownload);
                mimage.put("NeedUpdate", this.rImage.needUpdate);
                ret.put("RImage", mimage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
