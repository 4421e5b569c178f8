/*
 * Merges a provider update into the session's current text block. A 200 reply parsed to a JSON
 * object with no Done value reports the block failed; otherwise both branches copy the provider
 * text, add at most one new image and audio record with a fetch for each, take the recognized
 * client text and store Done. When Done is true the block may be marked failed, is marked not
 * processing and is reported completed; when false it is reported changed. Null, non-object and
 * unparsable replies go to the listener as errors; a zero code goes as text.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class DptUpdateCallback implements ResponseListener {

	final ChatSession manager;

	DptUpdateCallback(ChatSession mgr) {
		manager = mgr;
	}

	@Override
	public void onResponse(int responseCode, String message) {

		switch (responseCode) {
		case 200:
			// A body of "null" in any letter case is treated like a missing body.
			if (message != null&&!message.equalsIgnoreCase("null")) {
				JsonBuilder cnv = new JsonBuilder(manager.context);

				Object responseObject = cnv.parseJson(message);
				if (cnv.isParsed()) {
					if (cnv.isObject()) {
						JSONObject source = (JSONObject) responseObject;
						// isNull is true both when Done is absent and when it is JSON null; either
						// case counts as a failed block, and its fields are left unchanged.
						if (source.isNull("Done")) {
							if (manager.listener != null)
								manager.listener.onBlockFailed(manager.textBlock);
						} else {
							try {

								if (source.getBoolean("Done")) {
									try {
									
										// With no current block the update is dropped and no
										// listener call is made.
										if (manager.textBlock != null) {
											if (!source.isNull("TypedContent")) {
												JSONObject item = source
														.getJSONObject("TypedContent");
												manager.textBlock.providerText = item
														.getString("Content");
											}

											if (!source.isNull("ImageList")) {
												JSONArray imageList = source
														.getJSONArray("ImageList");
												// At most one image is added per update, and only
												// while the server list is longer than the local
												// one. The item is built from the next new entry. For
												// example, 3 server entries against 1 local entry
												// adds one item, so the local list grows to 2.
												if (imageList.length() > manager.textBlock.providerImages
														.size()) {
													// Indexing by the local size means local record i is
													// taken to match server entry i, so the server list
													// must keep its order across updates.
													JSONObject obj = imageList
															.getJSONObject(manager.textBlock.providerImages.size());
													ImageRef ir = new ImageRef();
													ir.finishDownload = false;
													ir.needUpdate = true;
													ir.imageId = obj.getInt("TextImageId");
													ir.deviceVersionId = obj
															.getInt("DeviceImageSendId");
													manager.fetchImage(
															manager.textBlock,
															ir.imageId);
													manager.textBlock.providerImages
															.add(ir);
												}
											}

											if (!source.isNull("AudioList")) {
												JSONArray audioList = source
														.getJSONArray("AudioList");
												// Audio follows the same rule as images: at most one
												// item per update, built from the next new entry.
												if (audioList.length() > manager.textBlock.providerAudio
														.size()) {
													JSONObject obj = audioList
															.getJSONObject(manager.textBlock.providerAudio.size());
													CallRecord audio = new CallRecord();
													audio.isSuccessful = false;
													audio.isFinal = true;
													audio.providerId = obj.getInt("TextAudioId");
													audio.requestId = obj
															.getInt("DeviceAudioSendId");
													manager.fetchAudio(
															manager.textBlock,
															audio.providerId);
													manager.textBlock.providerAudio
															.add(audio);
												}
											}

											// ASRText overwrites the client text set at fetch
											// time, so the recognized text replaces the typed
											// content.
											if (!source.isNull("ASRText"))
												manager.textBlock.clientText = source
														.getString("ASRText");

											// Done is known to be true here, so this stores true.
											if (!source.isNull("Done"))
												manager.textBlock
														.setDone(source
																.getBoolean("Done"));

											// Any non-null DPTFailed value, even false, marks the
											// block failed.
											if (!source.isNull("DPTFailed"))
												manager.textBlock.failed = true;
											// Processing is cleared only on the completed branch;
											// the changed branch leaves it as it is.
											manager.textBlock.processing = false;
											if (manager.listener != null)
												manager.listener.onBlockCompleted(manager.textBlock);
										}
									} catch (JSONException jex) {
										// A JSON error part way through keeps the fields set so
										// far and skips the completed notice.
										manager.logError(jex, null, false, false);
									}
								} else {
									// Same merge as above, but Done is false, so failed and
									// processing are untouched and the listener hears
									// onBlockChanged.
									try {
										if (manager.textBlock != null) {
											if (!source.isNull("TypedContent")) {
												JSONObject item = source
														.getJSONObject("TypedContent");
												manager.textBlock.providerText = item
														.getString("Content");
											}

											if (!source.isNull("ImageList")) {
												JSONArray imageList = source
														.getJSONArray("ImageList");
												if (imageList.length() > manager.textBlock.providerImages
														.size()) {
													JSONObject obj = imageList
															.getJSONObject(manager.textBlock.providerImages.size());
													ImageRef ir = new ImageRef();
													ir.finishDownload = false;
													ir.needUpdate = true;
													ir.imageId = obj.getInt("TextImageId");
													ir.deviceVersionId = obj
															.getInt("DeviceImageSendId");
													manager.fetchImage(
															manager.textBlock,
															ir.imageId);
													manager.textBlock.providerImages
															.add(ir);
												}
											}

											if (!source.isNull("AudioList")) {
												JSONArray audioList = source
														.getJSONArray("AudioList");
												// Example: with one local audio record and a server
												// list of three, entry 1 is added now and entry 2
												// waits for a later update.
												if (audioList.length() > manager.textBlock.providerAudio
														.size()) {
													JSONObject obj = audioList
															.getJSONObject(manager.textBlock.providerAudio.size());
													CallRecord audio = new CallRecord();
													audio.isSuccessful = false;
													audio.isFinal = true;
													audio.providerId = obj.getInt("TextAudioId");
													audio.requestId = obj
															.getInt("DeviceAudioSendId");
													manager.fetchAudio(
															manager.textBlock,
															audio.providerId);
													manager.textBlock.providerAudio
															.add(audio);
												}
											}

											if (!source.isNull("ASRText"))
												manager.textBlock.clientText = source
														.getString("ASRText");

											// Stores false, since this branch runs only when Done
											// is false.
											if (!source.isNull("Done"))
												manager.textBlock
														.setDone(source
																.getBoolean("Done"));

											if (manager.listener != null)
												manager.listener.onBlockChanged(manager.textBlock);
										}
									} catch (JSONException jex) {
										manager.logError(jex, null, false, false);
									}
								}
							} catch (JSONException jex) {
								// Reached when Done is not a boolean; the error is printed as a
								// stack trace rather than passed to logError, and the listener
								// hears nothing.
								jex.printStackTrace();
							}
						}
					} else {
						if (manager.listener != null)
							manager.listener
									.onFatalError("JSON returned was an Array when an Object was expected.");
					}
				} else {
					if (manager.listener != null)
						manager.listener
								.onFatalError("Unable to construct JSON from received message.");
				}
			} else {
				if (manager.listener != null)
					manager.listener
							.onErrorMessage("Message returned was null or eqivalent to null.");
			}
			break;
		case 0:
			if (manager.listener != null)
				manager.listener.onTextAdded("Result response is a Zero.");
			break;
		}

	}

	@Override
	public void onResponseCode(int responseCode) {

	}

	@Override
	public void onError(String errorMessage) {
		if (manager.listener != null)
			manager.listener.onTextAdded("OnError thrown. Internet Connection Issues.");
		FileLogger.getInstance().log(
				"getBlockDataFromProvider onError: " + errorMessage, 'e',
				"Nova-NovaDPTManager.", true);
	}

}
