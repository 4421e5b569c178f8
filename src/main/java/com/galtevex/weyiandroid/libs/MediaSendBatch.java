/*
 * Collects the images and audio clips of one text, identified by textId and sessionId, and turns
 * the outgoing ones into JSON arrays for sending. Items added with SenderRole.Client go to
 * imageQueue or audioQueue. Items from any other role go to pendingImages or pendingAudios,
 * deduplicated by id, and later get their downloaded JSON through attachImageResult and
 * attachAudioResult. The build methods emit only queued items whose flag is set and then clear
 * that flag, so a second call in a row returns null unless flags are set again.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSendBatch {
    /**
     * These are raw lists: the constructor makes the image lists hold ImageRef and the audio lists
     * hold CallRecord, and every method casts elements to those types.
     */
    public ArrayList imageQueue, audioQueue, pendingImages, pendingAudios;
    public int textId, sessionId;
    public boolean complete, sent;
    public String text, title;

    public MediaSendBatch(int tId, int sessId) {
        textId = tId;
        sessionId = sessId;
        complete = false;
        sent = false;
        text = "";
        title = "";
        imageQueue = new ArrayList<ImageRef>();
        audioQueue = new ArrayList<CallRecord>();
        pendingImages = new ArrayList<ImageRef>();
        pendingAudios = new ArrayList<CallRecord>();
    }

    public JSONArray buildImagePayload(){
        JSONArray imagePayload = new JSONArray();
        try {
            for (Object pendingImage : imageQueue) {
                // needUpdate marks an image for the payload and is cleared after it is added, so
                // each flagged image is sent once per flagging.
                if (((ImageRef) pendingImage).needUpdate) {
                    JSONObject image = new JSONObject();
                    image.put("DeviceImageSendId", ((ImageRef) pendingImage).deviceVersionId);
                    image.put("TextImageId", ((ImageRef) pendingImage).imageId);
                    image.put("ImageObject", ((ImageRef) pendingImage).imageObject);

                    imagePayload.put(image);

                    ((ImageRef) pendingImage).needUpdate = false;
                }
            }

            // null is returned both when nothing was flagged and when a put failed.
            if(imagePayload.length() == 0) imagePayload = null;
        } catch (JSONException e) {
            imagePayload = null;
            e.printStackTrace();
        }

        return imagePayload;
    }

    public JSONArray buildAudioPayload(){
        JSONArray audioPayload = new JSONArray();
        try {
            for (Object pendingAudio : audioQueue) {
                // Audio uses isFinal as its send flag, keyed by requestId and providerId, and
                // clears it once the clip is added.
                if (((CallRecord)pendingAudio).isFinal) {
                    JSONObject audio = new JSONObject();
                    audio.put("DeviceAudioSendId", ((CallRecord)pendingAudio).requestId);
                    audio.put("TextAudioId", ((CallRecord) pendingAudio).providerId);
                    audio.put("AudioObject", ((CallRecord)pendingAudio).payload);

                    audioPayload.put(audio);

                    ((CallRecord)pendingAudio).isFinal = false;
                }
            }

            if(audioPayload.length() == 0) audioPayload=null;
        } catch (JSONException e) {
            audioPayload = null;
            e.printStackTrace();
        }

        return audioPayload;
    }

    public boolean addImage(SenderRole sender, ImageRef image){
        if (sender != SenderRole.Client){
            // Make sure it's not already downloaded and saved
            for(ImageRef i: (ArrayList<ImageRef>)pendingImages){
                // A pending image with the same imageId makes this return false without adding it.
                // Client images are never deduplicated.
                if(i.imageId == image.imageId) return false;
            }
            pendingImages.add(image);
            return true;
        }
        imageQueue.add(image);

        return true;
    }

    public boolean addAudio(SenderRole sender, CallRecord audio){
        if (sender != SenderRole.Client){
            // Make sure it's not already being downloaded
            for(CallRecord a: (ArrayList<CallRecord>)pendingAudios){
                // Duplicates are found by providerId, the same id that attachAudioResult matches
                // on.
                if(a.providerId == audio.providerId) return false;
            }
            pendingAudios.add(audio);
            return true;
        }
        audioQueue.add(audio);

        return true;
    }

    public void markComplete(){
        complete = true;
    }

    public void attachImageResult(int imageId, JSONObject image){
        // Attach downloaded result
        for(ImageRef i: (ArrayList<ImageRef>)pendingImages){
            // Only the first matching pending image gets the result; an unknown id changes
            // nothing.
            if(i.imageId == imageId) {
                i.imageObject = image;
                i.finishDownload = true;
                break;
            }
        }
    }

    public void attachAudioResult(int audioId, JSONObject audio){
        // Attach downloaded result
        for(CallRecord a: (ArrayList<CallRecord>)pendingAudios){
            if(a.providerId == audioId) {
                a.payload = audio;
                a.isSuccessful = true;
                break;
            }
        }
    }
}
