/*
 * Handles the server reply to a block upload and updates the manager's matching block from it. A
 * non-200 code, a null body or onError marks the constructor's block as network-failed and reports
 * it failed. A reply without Done reports the server's Description instead. With Done true, the
 * typed text, first image, first audio, ASR text, done state and MT flag are stored, the listener
 * is told and the block is saved. With Done false, the same fields except the MT flag are stored
 * and a fetch of blockId is scheduled one second later.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OnlyImageCallback implements ResponseListener
{
	final MtSessionManager manager;
	/**
	 * Block reported on the failure paths; the success paths update the block named by the reply's
	 * TextBlockId instead.
	 */
	final TextBlock3 textBlock;
	/**
	 * Id used for the image and audio downloads and, through DelayedRetry, for the delayed
	 * re-fetch.
	 */
	final int blockId;

	OnlyImageCallback(
		MtSessionManager manager,
		TextBlock3 textBlock,
		int blockId)
	{
		this.manager = manager;
		this.textBlock = textBlock;
		this.blockId = blockId;
	}

	@Override
	public void onResponse(int responseCode, String response)
	{
		if (responseCode != 200)
		{
			textBlock.networkFailed = true;

			if (manager.listener != null)
			{
				manager.listener.onBlockFailed(textBlock, null, true);
			}
		}
		else
		{
			if (response != null)
			{
				JSONObject root = (JSONObject)new JsonBuilder(manager.context).parseJson(response);

				// A missing or null Done sends the server's Description (empty if absent) to the
				// listener, with the network flag false, and leaves networkFailed unchanged.
				if (root.isNull("Done"))
				{
					if (manager.listener != null)
					{
						manager.listener.onBlockFailed(textBlock, root.optString("Description"), false);
					}
				}
				else
				{
					try
					{
						if (root.getBoolean("Done"))
						{
							if (!root.isNull("TextBlockId"))
							{
								try
								{
									// If the manager holds no block with the reply's TextBlockId,
									// the reply is dropped without any listener call or retry.
									TextBlock3 block = manager.findBlock(root.getInt("TextBlockId"));

									if (block != null)
									{
										if (!root.isNull("TypedContent"))
										{
											JSONObject typedContent = root.getJSONObject("TypedContent");
											block.responseContent = typedContent.getString("Content");
										}

										if (!root.isNull("ImageList"))
										{
											JSONArray images = root.getJSONArray("ImageList");

											// Only the first entry is used; an empty list leaves
											// rImage as it was.
											if (images.length() > 0)
											{
												JSONObject image = images.getJSONObject(0);
												ImageRef ref = new ImageRef();
												ref.finishDownload = false;
												ref.needUpdate = true;
												ref.imageId = image.getInt("TextImageId");
												ref.deviceVersionId = image.getInt("DeviceImageSendId");
												// The download targets the block found by this
												// callback's blockId, which can differ from the
												// block updated here when the reply names another
												// id.
												manager.downloadImage(manager.findBlock(blockId), ref.imageId);
												block.rImage = ref;
											}
										}

										if (!root.isNull("AudioList"))
										{
											JSONArray audios = root.getJSONArray("AudioList");

											if (audios.length() > 0)
											{
												JSONObject audio = audios.getJSONObject(0);
												CallRecord record = new CallRecord();
												record.isSuccessful = false;
												record.isFinal = true;
												record.providerId = audio.getInt("TextAudioId");
												record.requestId = audio.getInt("DeviceAudioSendId");
												manager.downloadAudio(manager.findBlock(blockId), record.providerId);
												block.rAudio = record;
											}
										}

										if (!root.isNull("ASRText"))
										{
											block.content = root.getString("ASRText");
										}

										if (!root.isNull("Done"))
										{
											block.setDone(root.getBoolean("Done"));
										}

										if (!root.isNull("MTFailed"))
										{
											// Only Y or y sets mtFailed; any other value, e.g. "N"
											// or "yes", clears it.
											if(!root.getString("MTFailed").equalsIgnoreCase("Y")){
												block.mtFailed = false;
											}else{
												block.mtFailed = true;
											}
										}


										block.networkFailed = false;

										if (manager.listener != null)
										{
											manager.listener.onBlockReceived(block);
										}


										// The block's JSON is saved only on this completed path;
										// the pending branch below does not persist anything.
										manager.sessionStore.saveBlock(block.toJson());

									}

								}
								catch (JSONException e)
								{
									// A missing key or wrong type stops the remaining updates, so
									// the block may be left partly changed and no listener is
									// called.
									manager.logError(e, null, false, false);
								}

							}
						}
						else
						{
							// Done false: the fields present are applied, but mtFailed and
							// networkFailed are left alone and nothing is saved.
							if (!root.isNull("TextBlockId"))
							{
								try
								{
									TextBlock3 block = manager.findBlock(root.getInt("TextBlockId"));

									if (block != null)
									{
										if (!root.isNull("TypedContent"))
										{
											JSONObject typedContent = root.getJSONObject("TypedContent");
											block.responseContent = typedContent.getString("Content");
										}

										if (!root.isNull("ImageList"))
										{
											JSONArray images = root.getJSONArray("ImageList");

											if (images.length() > 0)
											{
												JSONObject image = images.getJSONObject(0);
												ImageRef ref = new ImageRef();
												ref.finishDownload = false;
												ref.needUpdate = true;
												ref.imageId = image.getInt("TextImageId");
												ref.deviceVersionId = image.getInt("DeviceImageSendId");
												manager.downloadImage(manager.findBlock(blockId), ref.imageId);
												block.rImage = ref;
											}
										}

										if (!root.isNull("AudioList"))
										{
											JSONArray audios = root.getJSONArray("AudioList");

											if (audios.length() > 0)
											{
												JSONObject audio = audios.getJSONObject(0);
												CallRecord record = new CallRecord();
												record.isSuccessful = false;
												record.isFinal = true;
												record.providerId = audio.getInt("TextAudioId");
												record.requestId = audio.getInt("DeviceAudioSendId");
												manager.downloadAudio(manager.findBlock(blockId), record.providerId);
												block.rAudio = record;
											}
										}

										if (!root.isNull("ASRText"))
										{
											block.content = root.getString("ASRText");
										}

										if (!root.isNull("Done"))
										{
											block.setDone(root.getBoolean("Done"));
										}

										if (manager.listener != null)
										{
											// The retry below is scheduled only when the looked-up
											// block exists, and its Handler binds to the looper of
											// the thread delivering this response, which therefore
											// must have one.
											manager.listener.onBlockSent(block);
										}

										// Not done yet: ask for the block again after a second.
										new Handler().postDelayed(new DelayedRetry(OnlyImageCallback.this), 1000);
									}
								}
								catch (JSONException e)
								{
									manager.logError(e, null, false, false);
								}
							}
						}
					}
					catch (JSONException e)
					{
						// Reached when Done is present but not a boolean, e.g. "Done":"maybe";
						// only a stack trace is printed and no listener is called.
						e.printStackTrace();
					}
				}
			}
			else
			{
				textBlock.networkFailed = true;

				if (manager.listener != null)
				{
					manager.listener.onBlockFailed(textBlock, null, true);
				}
			}
		}
	}

	@Override
	public void onResponseCode(int responseCode)
	{
	}

	@Override
	public void onError(String errorMessage)
	{
		// Transport errors are logged, then reported the same way as a non-200 code.
		FileLogger.getInstance().log("packageAndpostInputOnlyImage onError: " + errorMessage, 'e', "Acme-AcmeMTManager..", true);
		textBlock.networkFailed = true;
		if (manager.listener != null) {
			manager.listener.onBlockFailed(textBlock, null, true);
		}
	}
}
