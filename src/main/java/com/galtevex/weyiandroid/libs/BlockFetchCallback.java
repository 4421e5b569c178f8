/*
 * Turns the server's reply for a newly fetched text block into a TextBlock2 held by the session. A
 * 200 reply that parses to a JSON object sets the session's session id and block id, builds the
 * block, copies flags and texts, creates image and audio records and asks the session to fetch
 * each one. It then appends the block to the session's pending list and reports it as added. Parse
 * problems, JSON errors and a null body go to the listener as messages, a zero code goes as text,
 * and other codes are ignored.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class BlockFetchCallback implements ResponseListener {

	final ChatSession manager;

	BlockFetchCallback(ChatSession mgr) {
		manager = mgr;
	}

	@Override
	public void onResponse(int responseCode, String message) {

		switch (responseCode) {
		case 200:
			if (message != null) {
				JsonBuilder cnv = new JsonBuilder(manager.context);

				Object responseObject = cnv.parseJson(message);
				if (cnv.isParsed()) {
					if (cnv.isObject()) {
						JSONObject source = (JSONObject) responseObject;

						try {
							// A missing or null session id becomes 0, but a missing block id,
							// FromClient or FromProvider throws into the catch below before the
							// new block is built.
							if(!source.isNull("TextSessionId"))
								manager.textSessionId = source.getInt("TextSessionId");
							else
								manager.textSessionId = 0;
							manager.textBlockId = source.getInt("TextBlockId");
							JSONObject client = source.getJSONObject("FromClient");
							JSONObject provider = source.getJSONObject("FromProvider");
						
							// The new block replaces any earlier one in manager.textBlock;
							// DptUpdateCallback later merges updates into this shared field.
							manager.textBlock = new TextBlock2(manager.textBlockId, manager.textSessionId, manager);
							// Only "Y", in any case, marks the block failed.
							if (!source.isNull("MTFailed") && source.optString("MTFailed").equalsIgnoreCase("Y"))
								manager.textBlock.failed = true;
							manager.textBlock.processing = false;
							// Done is read from the provider object, not the top level; absent or
							// null means not done.
							if (!provider.isNull("Done"))
								manager.textBlock.setDone(provider
										.getBoolean("Done"));
							else
								manager.textBlock.setDone(false);
						
							if (!source.isNull("Evaluated"))
								manager.textBlock.evaluation = source
										.getString("Evaluated");
							

							if (!client.isNull("TypedContent")) {
								JSONObject ctc = client
										.getJSONObject("TypedContent");
								manager.textBlock.clientText = ctc
										.getString("Content");
							}
							if (!client.isNull("ImageList")) {
								JSONArray cil = client.getJSONArray("ImageList");
								// Every client image gets a record and a fetch; finishDownload
								// stays false until ImageResponseCallback fills the image object
								// for the matching imageId.
								for (int ctr = 0; ctr < cil.length(); ctr++) {
									JSONObject obj = cil
											.getJSONObject(ctr);

									ImageRef ir = new ImageRef();
									ir.finishDownload = false;
									ir.needUpdate = true;
									ir.imageId = obj
											.getInt("TextImageId");
									ir.deviceVersionId = obj
											.getInt("DeviceImageSendId");
									manager.fetchImage(manager.textBlock, ir.imageId);
									manager.textBlock.clientImages.add(ir);
								}

							}
							if (!client.isNull("AudioList")) {
								JSONArray cal = client.getJSONArray("AudioList");

								for (int ctr = 0; ctr < cal.length(); ctr++) {
									JSONObject obj = cal
											.getJSONObject(ctr);
									// Records start unsuccessful; AudioResponseCallback sets
									// isSuccessful once the audio object arrives, matching on
									// providerId, which holds TextAudioId.
									CallRecord cr = new CallRecord();
									cr.isSuccessful = false;
									cr.isFinal = true;
									cr.providerId = obj
											.getInt("TextAudioId");
									cr.requestId = obj
											.getInt("DeviceAudioSendId");
									manager.fetchAudio(manager.textBlock, cr.providerId);
									manager.textBlock.clientAudio.add(cr);
								}
							}

							if (!provider.isNull("TypedContent")) {
								JSONObject ptc = provider
										.getJSONObject("TypedContent");
								manager.textBlock.providerText = ptc
										.getString("Content");
							}
							if (!provider.isNull("ImageList")) {
								JSONArray pil = provider.getJSONArray("ImageList");
								// Only the first provider image is taken here, even if the list
								// holds more; DptUpdateCallback adds later ones one per update,
								// indexing by the local list size. For example, a two-entry list
								// leaves one record, and the next update adds entry 1.
								if (pil.length() > 0) {
									JSONObject obj = pil
											.getJSONObject(0);
									ImageRef ir = new ImageRef();
									ir.finishDownload = false;
									ir.needUpdate = true;
									ir.imageId = obj
											.getInt("TextImageId");
									ir.deviceVersionId = obj
											.getInt("DeviceImageSendId");
									manager.fetchImage(manager.textBlock, ir.imageId);
									manager.textBlock.providerImages
											.add(ir);
								}
							}
							if (!provider.isNull("AudioList")) {
								JSONArray pal = provider.getJSONArray("AudioList");
								// As with images, only entry 0 of the provider audio list is
								// recorded here.
								if (pal.length() > 0) {
									JSONObject obj = pal.getJSONObject(0);
									CallRecord cr = new CallRecord();
									cr.isSuccessful = false;
									cr.isFinal = true;
									cr.providerId = obj
											.getInt("TextAudioId");
									cr.requestId = obj
											.getInt("DeviceAudioSendId");
									manager.fetchAudio(manager.textBlock, cr.providerId);
									manager.textBlock.providerAudio
											.add(cr);
								}
							}
						
							
							// The pending list is created on first use, then grows by one block
							// per successful fetch.
							if (manager.pendingRequests == null)
								manager.pendingRequests = new ArrayList<TextBlock2>();
							manager.pendingRequests.add(manager.textBlock);
							FileLogger
									.getInstance()
									.log("BlockList has "
											+ manager.pendingRequests
													.size() + " items in list...",
											'd', "Nova-DPTManager Debugger",
											false);
							if (manager.listener != null)
								manager.listener.onBlockAdded(manager.textBlock);
						} catch (JSONException jex) {
							// After a JSON error the block is not added to the pending list and
							// onBlockAdded is not called.
							manager.logError(jex, null, false, false);
							if (manager.listener != null)
								manager.listener.onMessage("JSONException has been thrown: "
										+ jex);
						}
					} else {
						if (manager.listener != null)
							manager.listener.onMessage("Received a JSONArray where a JSONObject was expected: "
									+ responseObject.toString());
					}
				} else {
					if (manager.listener != null)
						manager.listener
								.onMessage("Received message could not be parsed into a JSON structure.");
				}
			} else {
				if (manager.listener != null)
					manager.listener.onTextAdded("Message received was a null.");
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
				"getBlockData onError: " + errorMessage, 'e',
				"Nova-NovaDPTManager.", true);
	}

}
