/*
 * Handles the session-init response much as ExistingBlocksInitListener does, but first tries to
 * rebuild the block list from the local cache. After the ids and languages are stored and state is
 * saved, cached blocks are used only when the cache is non-empty and restoreState allows it.
 * Otherwise the blocks come from the server's ExistingBlocks, and each one is downloaded and
 * cached. Unfinished DPT blocks are refetched a second later, and onTextBlocksLoaded is posted 500
 * ms after started is set. Everything after the id parsing sits under the Languages check.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class SessionInitListener implements ResponseListener {

	/**
	 * ShowBlockTask, InactiveBlockTask and NotifyReadyTask reach the manager through this field.
	 */
	final MtManager manager;

	SessionInitListener(MtManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResponse(int code, String response) {

		// A non-200 code reports a session error and clears started before any parsing.
		if(code != 200) {
			if (manager.listener != null) manager.listener.onSessionError();
			manager.started = false;
		} else if(response != null) {
			JSONObject jData = (JSONObject) (new JsonBuilder(manager.context)).parseJson(response);

			// Id parse failures are only logged, and the earlier value is kept.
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

			// When Languages is absent, nothing below runs: no state is saved, no blocks are
			// loaded, started is not set and no ready notification is posted.
			if(!jData.isNull("Languages")) {
				try {

					JSONObject jLang = jData.getJSONObject("Languages");

					JSONArray jFrom = jLang.getJSONArray("From");
					JSONArray jTo = jLang.getJSONArray("To");

					manager.fromLanguage = jLang.getJSONObject("FromSelected");
					manager.toLanguage = jLang.getJSONObject("ToSelected");

					JSONObject jL;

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
					// A malformed Languages object ends the method with started false and a
					// session error reported.
					manager.started = false;
					if (manager.listener != null) manager.listener.onSessionError();
					manager.logError(e, null, false, false);
					return;
				}
				// Runs only when the language parse above succeeded, and before restoreState decides
				// whether cached blocks may be used.
				manager.saveState();
				JSONArray cachedTextBlock=manager.cache.loadBlocks(0);
				boolean shouldUseBlockCache=manager.restoreState();
				// Example: three cached blocks with restoreState returning true are rebuilt from
				// the cache, and ExistingBlocks is ignored. The same three blocks with
				// restoreState returning false, or a null or empty cache, fall through to the
				// server data.
				if(cachedTextBlock!= null&&cachedTextBlock.length()!=0&&shouldUseBlockCache) {
					for (int i = 0; i < cachedTextBlock.length(); i++) {
						try {
							JSONObject blockjson=cachedTextBlock.getJSONObject(i);
							if(manager.blocks==null){
								manager.blocks = new ArrayList<>();
							}
							// Each cached entry is rebuilt from its JSON. An entry that fails to
							// parse is printed and skipped, and the rest still load.
							manager.blocks.add(new TextBlock(blockjson,manager.self));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Blocks are appended to any list already held, so earlier blocks remain in
					// it.
					for(TextBlock textBlock : manager.blocks){
						// Audio that is still not successful with a nonzero providerId, and images
						// not finished with a nonzero imageId, are requested again. An id of 0 is
						// skipped.
						if(textBlock.mAudio!=null&&!textBlock.mAudio.isSuccessful&&textBlock.mAudio.providerId!=0){
							manager.downloadAudio(textBlock,textBlock.mAudio.providerId);
							Log.i("WEYILanguage","Get Audio");
						}
						if(textBlock.mImage!=null&&!textBlock.mImage.finishDownload&&textBlock.mImage.imageId!=0){
							manager.downloadImage(textBlock,textBlock.mImage.imageId);
							Log.i("WEYILanguage","Get Image");
						}
						// Cached DPT blocks that are not yet done are refetched after 1000 ms
						// through ShowBlockTask, on this thread's Looper.
						if(!textBlock.done && textBlock.isDpt) {
							final int blockIdToShow = textBlock.textBlockId;
							(new Handler()).postDelayed(new ShowBlockTask(this, blockIdToShow), 1000);
							Log.i("WEYIBLOCK","dptblock"+String.valueOf(textBlock.isDpt));
						}
					}
					Log.i("WEYILanguage",String.valueOf(shouldUseBlockCache));
				}else {
					// blockId ends as the id of the last Data entry, skipped entries included, or
					// -1 when there is none.
					manager.blockId = -1;

					if (!jData.isNull("ExistingBlocks")) {
						try {
							JSONObject jBlocks = jData.getJSONObject("ExistingBlocks");
							manager.retryCount = jBlocks.getInt("TextBlockRecvdId");
							int activeId = jBlocks.getInt("ActiveTextBlockIdSelf");

							JSONArray jData2 = jBlocks.getJSONArray("Data");

							for (int i = 0; i < jData2.length(); i++) {
								JSONObject jBlock = jData2.getJSONObject(i);
								int tid = jBlock.getInt("TextBlockId");
								manager.blockId = tid;

								if (activeId == tid) continue;

								//Blocks without both self and other data are skipped
								if (jBlock.isNull("Self") || jBlock.isNull("Other")) continue;

								JSONObject jSelf = jBlock.getJSONObject("Self");
								JSONObject jOther = jBlock.getJSONObject("Other");

								TextBlock b = new TextBlock(tid, 1, manager);

								// DPTStatus "I" leaves the block not done and schedules
								// InactiveBlockTask after 1000 ms, "S" marks it done, and any
								// other value marks it done with mtFailed set.
								if (!jBlock.isNull("DPTStatus")) {
									String status = jBlock.getString("DPTStatus");

									b.isDpt = true;
									if (status.equalsIgnoreCase("I")) {
										b.done = false;
										b.mtFailed = false;
										final int blockIdToShow = tid;
										(new Handler()).postDelayed(new InactiveBlockTask(this, blockIdToShow), 1000);
									} else if (status.equalsIgnoreCase("S")) {
										b.done = true;
										b.mtFailed = false;
									} else {
										b.done = true;
										b.mtFailed = true;
									}
								}

								b.networkFailed = false;

								if (!jSelf.isNull("TypedContent")) {
									JSONObject jTyped = jSelf.getJSONObject("TypedContent");
									b.content = jTyped.getString("Content");
								}

								if (!jSelf.isNull("ImageList")) {
									JSONArray jImages = jSelf.getJSONArray("ImageList");

									if (jImages.length() > 0) {
										// Only the first image and the first audio of each side
										// are used, and each download starts before the reference
										// is attached to the block.
										JSONObject jImg = jImages.getJSONObject(0);
										ImageRef iref = new ImageRef();
										iref.finishDownload = false;
										iref.needUpdate = true;
										iref.imageId = jImg.getInt("TextImageId");
										iref.deviceVersionId = jImg.getInt("DeviceImageSendId");

										manager.downloadImage(b, iref.imageId);
										b.mImage = iref;
									}
								}

								if (!jSelf.isNull("AudioList")) {
									JSONArray jAudios = jSelf.getJSONArray("AudioList");

									if (jAudios.length() > 0) {
										JSONObject jAud = jAudios.getJSONObject(0);

										CallRecord call = new CallRecord();
										call.isSuccessful = false;
										call.isFinal = true;
										call.providerId = jAud.getInt("TextAudioId");
										call.requestId = jAud.getInt("DeviceAudioSendId");

										manager.downloadAudio(b, call.providerId);
										b.mAudio = call;
									}
								}

								if (!jOther.isNull("TypedContent")) {
									JSONObject jTyped = jOther.getJSONObject("TypedContent");
									b.responseContent = jTyped.getString("Content");
								}

								if (!jOther.isNull("ImageList")) {
									JSONArray jImages = jOther.getJSONArray("ImageList");

									if (jImages.length() > 0) {
										JSONObject jImg = jImages.getJSONObject(0);
										ImageRef iref = new ImageRef();
										iref.finishDownload = false;
										iref.needUpdate = true;
										iref.imageId = jImg.getInt("TextImageId");
										iref.deviceVersionId = jImg.getInt("DeviceImageSendId");

										manager.downloadImage(b, iref.imageId);
										b.rImage = iref;
									}
								}

								if (!jOther.isNull("AudioList")) {
									JSONArray jAudios = jOther.getJSONArray("AudioList");

									if (jAudios.length() > 0) {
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

								if (manager.blocks == null) manager.blocks = new ArrayList<>();
								manager.blocks.add(b);

								// Blocks built from server data are cached so that a later init
								// can restore them.
								manager.cache.saveBlock(b.toJson());
							}

						} catch (JSONException e) {
							// A parse failure reports a session error without returning, so
							// started is still set and the ready notification is still posted
							// below.
							if (manager.listener != null) manager.listener.onSessionError();
							manager.logError(e, null, false, false);
						}
					}
				}
				// started is set whether or not a listener exists. The notification is delayed 500
				// ms rather than called directly as ExistingBlocksInitListener does.
				manager.started = true;
				(new Handler()).postDelayed(new NotifyReadyTask(this), 500);
			}

		} else {
			if (manager.listener != null) manager.listener.onSessionError();
		}

	}

	@Override
	public void onResponseCode(int code) {

	}

	@Override
	public void onError(String error) {
		// Only logged; ApiRequestTask then delivers onResponse(0, null), whose non-200 branch reports onSessionError and clears started.
		FileLogger.getInstance().log("initialize onError: " + error, 'e', "Weyi-WeyiMTManager..", true);
	}

}
