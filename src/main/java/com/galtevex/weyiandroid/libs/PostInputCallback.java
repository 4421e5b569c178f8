/*
 * Handles the server reply to posting a new input block. On a 200 reply it records the
 * session-wide TextBlockId, then reads RecvdInfo.RecvdData. From that it fills the block named
 * there with typed text, first image, first audio, ASR text and done state, reports it as added
 * and saves both session and block. A non-200 code removes the constructor's block from the
 * manager's list. That case and the other reply-level failures pause the session.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostInputCallback implements ResponseListener
{
	final MtSessionManager manager;
	final TextBlock3 textBlock;
	/**
	 * Id used for the image and audio downloads; the updated block is found by RecvdData's
	 * TextBlockId instead.
	 */
	final int blockId;

	PostInputCallback(MtSessionManager manager, TextBlock3 textBlock, int blockId)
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
			// The failed input is taken out of manager.blocks so it is no longer listed; a null
			// list is skipped.
			if (manager.blocks != null && manager.blocks.contains(textBlock))
			{
				manager.blocks.remove(textBlock);
			}

			if (manager.listener != null)
			{
				manager.listener.onSessionPaused();
			}
		}
		else
		{
			if (response != null)
			{
				JSONObject root = (JSONObject)new JsonBuilder(manager.context).parseJson(response);

				if (!root.isNull("TextBlockId"))
				{
					try
					{
						// Stored on the manager before RecvdInfo is read, so it is kept even if
						// the rest of the reply fails.
						manager.textBlockId = root.getInt("TextBlockId");
					}
					catch (JSONException e)
					{
						manager.logError(e, null, false, false);

						if (manager.listener != null)
						{
							manager.listener.onSessionPaused();
						}

						return;
					}
				}

				if (!root.isNull("RecvdInfo"))
				{
					JSONObject recvd;

					try
					{
						recvd = root.getJSONObject("RecvdInfo").getJSONObject("RecvdData");
					}
					catch (JSONException e)
					{
						if (manager.listener != null)
						{
							manager.listener.onSessionPaused();
						}

						manager.logError(e, null, false, false);
						return;
					}

					if (!recvd.isNull("TextBlockId"))
					{
						try
						{
							TextBlock3 block = manager.findBlock(recvd.getInt("TextBlockId"));

							if (block != null)
							{
								// Read before the content fields, so a missing TextBlockRecvdId
								// throws and skips every update below, including the listener
								// call.
								manager.textBlockRecvdId = recvd.getInt("TextBlockRecvdId");

								if (!recvd.isNull("TypedContent"))
								{
									JSONObject typedContent = recvd.getJSONObject("TypedContent");
									block.responseContent = typedContent.getString("Content");
								}

								if (!recvd.isNull("ImageList"))
								{
									JSONArray images = recvd.getJSONArray("ImageList");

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

								if (!recvd.isNull("AudioList"))
								{
									JSONArray audios = recvd.getJSONArray("AudioList");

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

								if (!recvd.isNull("ASRText"))
								{
									block.content = recvd.getString("ASRText");
								}

								if (!recvd.isNull("Done"))
								{
									block.setDone(recvd.getBoolean("Done"));
								}

								if (manager.listener != null)
								{
									manager.listener.onBlockAdded(block);
								}

								// Session state, including the ids stored above, is saved first,
								// then the block's own JSON.
								manager.saveSession();

								manager.sessionStore.saveBlock(block.toJson());
							}
						}
						catch (JSONException e)
						{
							manager.logError(e, null, false, false);
						}
					}
				}
				else
				{
					// A 200 reply without RecvdInfo still pauses the session, although TextBlockId
					// may already have been stored.
					if (manager.listener != null)
					{
						manager.listener.onSessionPaused();
					}
				}
			}
			else
			{
				if (manager.listener != null)
				{
					manager.listener.onSessionPaused();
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
		// Only logs: the block stays in manager.blocks and no listener method is called here.
		FileLogger.getInstance().log("packageAndpostInput onError: " + errorMessage, 'e', "Acme-AcmeMTManager..", true);
	}
}
