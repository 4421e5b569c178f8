/*
 * Represents one text block in memory: its ids, its content and response text, status flags, and
 * optional mImage, rImage, mAudio and rAudio attachments. It is built either empty from ids or
 * from a JSON object. toJson writes back the same keys the JSON constructor reads, so a block
 * round-trips through JSON, apart from attachments whose payload is null. The TextBlockId key it
 * writes is the one JsonFileStore uses to name the block's file.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBlock3 {
	public int textBlockId;
	public int textSessionId;
	public String content;
	public String responseContent;
	public CallRecord mAudio;
	public CallRecord rAudio;
	public ImageRef mImage;
	public ImageRef rImage;
	/**
	 * Kept in memory only. toJson does not write it, so a block rebuilt from JSON gets whatever
	 * session its caller passes in.
	 */
	public MtSessionManager session;
	public boolean mtFailed;
	/**
	 * Starts true in the id constructor, but false in the JSON constructor when the key is missing
	 * or null.
	 */
	public boolean supportReal;
	public boolean isDpt;
	/**
	 * The id constructor does not set it, so it starts false; setDone changes it.
	 */
	public boolean done;
	public boolean networkFailed;


	/**
	 * @param textBlockId - the blockId for this particular object
	 * @param textSessionId - the session id
	 * @param session - the MtSessionManager of the session
	 */
	public TextBlock3(int textBlockId, int textSessionId, MtSessionManager session)
	{
		// Starts the block with empty strings and no attachments. Every flag is false except
		// supportReal.
		this.textBlockId = textBlockId;
		this.textSessionId = textSessionId;
		this.content = "";
		this.responseContent = "";
		mAudio = null;
		rAudio = null;
		mImage = null;
		rImage = null;
		this.session = session;
		mtFailed = false;
		networkFailed = false;
		supportReal = true;
		isDpt = false;
	}

	/**
	 * @param TextBlock - JsonObject the block is read from
	 * @param session - MTSessionManagerObject
	 */
	public TextBlock3(JSONObject TextBlock, MtSessionManager session) {
		// Keys that are absent or JSON null keep the Java defaults (0, false, null), except
		// Content and ResponseContent, which become empty strings. A null TextBlock leaves every
		// field at its default, including a null content.
		this.session = session;
		if(TextBlock != null){
			// The first JSONException ends the whole read, whether from a missing nested key or a
			// wrong type. Fields already set stay set and later ones keep their defaults.
			try {
				if(!TextBlock.isNull("TextBlockId"))	this.textBlockId = TextBlock.getInt("TextBlockId");
				if(!TextBlock.isNull("TextSessionId"))	this.textSessionId = TextBlock.getInt("TextSessionId");
				if(!TextBlock.isNull("Content")) 		this.content = TextBlock.getString("Content");
				else 									this.content = "";
				if(!TextBlock.isNull("ResponseContent")) this.responseContent = TextBlock.getString("ResponseContent");
				else 									this.responseContent = "";
				if(!TextBlock.isNull("MTFailed"))		this.mtFailed = TextBlock.getBoolean("MTFailed");
				if(!TextBlock.isNull("SupportReal"))	this.supportReal = TextBlock.getBoolean("SupportReal");
				if(!TextBlock.isNull("IsDPT"))			this.isDpt = TextBlock.getBoolean("IsDPT");
				if(!TextBlock.isNull("Done"))			this.done = TextBlock.getBoolean("Done");
				if(!TextBlock.isNull("NetworkFailed"))	this.networkFailed = TextBlock.getBoolean("NetworkFailed");

				// Once MImage is present, all five nested keys are required. The ref is assigned
				// only after every read succeeds, so e.g. a missing NeedUpdate leaves mImage null
				// and stops the read before MAudio, RImage and RAudio.
				if(!TextBlock.isNull("MImage")) {
					ImageRef mImage = new ImageRef();
					JSONObject m = TextBlock.getJSONObject("MImage");
					mImage.imageObject = m.getJSONObject("ImageObject");
					mImage.imageId = m.getInt("ImageId");
					mImage.deviceVersionId = m.getInt("DeviceVersionId");
					mImage.finishDownload = m.getBoolean("FinishDownload");
					mImage.needUpdate = m.getBoolean("NeedUpdate");
					this.mImage = mImage;
				}

				if(!TextBlock.isNull("MAudio")) {
					// The audio keys map onto CallRecord as AudioObject to payload, AudioId to
					// providerId, DeviceVersionId to requestId, FinishDownload to isSuccessful and
					// NeedUpdate to isFinal. toJson uses the same mapping in reverse.
					CallRecord mAudio = new CallRecord();
					JSONObject m = TextBlock.getJSONObject("MAudio");
					mAudio.payload = m.getJSONObject("AudioObject");
					mAudio.providerId = m.getInt("AudioId");
					mAudio.requestId = m.getInt("DeviceVersionId");
					mAudio.isSuccessful = m.getBoolean("FinishDownload");
					mAudio.isFinal = m.getBoolean("NeedUpdate");
					this.mAudio = mAudio;
				}
				if(!TextBlock.isNull("RImage")) {
					ImageRef rImage = new ImageRef();
					JSONObject m = TextBlock.getJSONObject("RImage");
					rImage.imageObject = m.getJSONObject("ImageObject");
					rImage.imageId = m.getInt("ImageId");
					rImage.deviceVersionId = m.getInt("DeviceVersionId");
					rImage.finishDownload = m.getBoolean("FinishDownload");
					rImage.needUpdate = m.getBoolean("NeedUpdate");
					this.rImage = rImage;
				}

				if(!TextBlock.isNull("RAudio")) {
					CallRecord rAudio = new CallRecord();
					JSONObject m = TextBlock.getJSONObject("RAudio");
					rAudio.payload = m.getJSONObject("AudioObject");
					rAudio.providerId = m.getInt("AudioId");
					rAudio.requestId = m.getInt("DeviceVersionId");
					rAudio.isSuccessful = m.getBoolean("FinishDownload");
					rAudio.isFinal = m.getBoolean("NeedUpdate");
					this.rAudio = rAudio;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDone(boolean done){
		this.done = done;
	}

	/**
	 * Writes every scalar field. MImage, MAudio, RAudio and RImage are added only for attachments
	 * whose imageObject or payload is non-null, and a key left out reads back as a null
	 * attachment. Returns null if any put throws.
	 */
	public JSONObject toJson(){
		JSONObject voidJson = new JSONObject();
		try {
			Log.i("WEYIFile", "before image/audio");
			voidJson.put("TextBlockId", this.textBlockId);
			voidJson.put("TextSessionId", this.textSessionId);
			voidJson.put("Content", this.content);
			voidJson.put("ResponseContent", this.responseContent);
			voidJson.put("MTFailed", this.mtFailed);
			voidJson.put("SupportReal", this.supportReal);
			voidJson.put("IsDPT", this.isDpt);
			voidJson.put("Done", this.done);
			voidJson.put("NetworkFailed", this.networkFailed);
			Log.i("WEYIFile", "before mimage");
			if(this.mImage != null && this.mImage.imageObject != null){
				JSONObject image = new JSONObject();
				image.put("ImageId", this.mImage.imageId);
				image.put("ImageObject", this.mImage.imageObject);
				image.put("DeviceVersionId", this.mImage.deviceVersionId);
				image.put("FinishDownload", this.mImage.finishDownload);
				image.put("NeedUpdate", this.mImage.needUpdate);
				voidJson.put("MImage", image);
			}
			Log.i("WEYIFile", "before maudio");
			if(this.mAudio != null && this.mAudio.payload != null){
				JSONObject maudio = new JSONObject();
				maudio.put("AudioId", this.mAudio.providerId);
				maudio.put("DeviceVersionId", this.mAudio.requestId);
				maudio.put("AudioObject", this.mAudio.payload);
				maudio.put("FinishDownload", this.mAudio.isSuccessful);
				maudio.put("NeedUpdate", this.mAudio.isFinal);
				voidJson.put("MAudio", maudio);
			}
			Log.i("WEYIFile", "before raudio");
			if(this.rAudio != null && this.rAudio.payload != null){
				JSONObject raudio = new JSONObject();
				raudio.put("AudioId", this.rAudio.providerId);
				raudio.put("DeviceVersionId", this.rAudio.requestId);
				raudio.put("AudioObject", this.rAudio.payload);
				raudio.put("FinishDownload", this.rAudio.isSuccessful);
				raudio.put("NeedUpdate", this.rAudio.isFinal);
				voidJson.put("RAudio", raudio);
			}
			Log.i("WEYIFile", "before rimage");
			if(this.rImage != null && this.rImage.imageObject != null){
				JSONObject rimage = new JSONObject();
				rimage.put("ImageId", this.rImage.imageId);
				rimage.put("ImageObject", this.rImage.imageObject);
				rimage.put("DeviceVersionId", this.rImage.deviceVersionId);
				rimage.put("FinishDownload", this.rImage.finishDownload);
				rimage.put("NeedUpdate", this.rImage.needUpdate);
				voidJson.put("RImage", rimage);
			}
			
			return voidJson;
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
		
	}
}
