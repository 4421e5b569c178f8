/*
 * Mirrors chat manager events onto the TextChatDialogFragment. onBlockAdded builds a MessageItem
 * for a block and adds it to the fragment's chatAdapter. onBlockUpdated, onBlockChanged,
 * onBlockFailed and onBlockCompleted find that item again with findByDptId(block.blockId) and
 * refresh its status, texts and attachments. Client attachments go into the item's pending list
 * and are shown in the last bubble's files_layout; provider attachments go into its item list and
 * provider_files_layout. A placeholder made while a download is unfinished is later removed and
 * replaced by the decoded photo or clip. Audio names come from the fragment's shared unreadCount,
 * and the warning, message and cleared events open an OK/Cancel dialog through mainActivity.
 */
package com.galtevex.weyiandroid;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.adapters.RatingAdapter;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.ChatMessage;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.CallRecord;
import com.galtevex.weyiandroid.libs.DptManagerListener;
import com.galtevex.weyiandroid.libs.ImageRef;
import com.galtevex.weyiandroid.libs.TextBlock2;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ChatCallbackHandler2 implements DptManagerListener {
	/**
	 * The fragment whose fields and views every callback reads and writes; RetryDialogListener
	 * reaches the fragment through this field.
	 */
	final TextChatDialogFragment fragment;

	ChatCallbackHandler2(TextChatDialogFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Builds the list item for a new block, then fills in status, texts and entries from the
	 * block's four attachment lists before scrolling to the end. Unlike the other block handlers
	 * it makes no rootView or activity check, so the fragment's views must already exist.
	 */
	@Override
	public void onBlockAdded(TextBlock2 block) {
		fragment.showConnectionLost();
		fragment.onNewMessage();
		// PollingTimerTask sets pollTimer to null once the polled block is done, so a null timer
		// here means polling has stopped or never started.
		if (fragment.pollTimer == null) {
			fragment.showEndedState();
		}
		
		if (!fragment.isConnected) {
			fragment.hideWaiting();
		}
		
		// Every added block gets a new item. The other handlers later look that item up by
		// block.blockId.
		MessageItem js = new MessageItem("");
		
		// A null overlayBitmap leaves thumbnail at whatever the new item holds by default.
		js.preview = fragment.logoBitmap;
		if (fragment.overlayBitmap != null) {
			js.thumbnail = fragment.overlayBitmap;
		}
		
		// done maps to uploaded false and not-done to uploaded true. The loading indicator is
		// refreshed only for a done block while no translation is running.
		if (block.done) {
			js.uploaded = false;
			if(fragment.isTranslating == false) {
				fragment.updateLoading();
			}
		} else {
			js.uploaded = true;
		}
		
		// Any block that is not failed gets the success icon, including one that is not yet done.
		if (block.failed) {
			js.statusIcon = R.drawable.status_failed;
		} else {
			js.statusIcon = R.drawable.status_success;
		}
		
		js.title = block.clientText;
		js.description = block.providerText;
		js.recorder = block;
		
		fragment.chatAdapter.addItem(js);
		

		ChatPhoto newPhoto;
		
		// A failed client image gets a placeholder with a null bitmap. It is named by the current
		// client file count, so with two client files the name ends in "2". The hasPendingItem check
		// adds at most one placeholder per sequence.
		for (ImageRef ic : (ArrayList<ImageRef>)block.clientImages) {
			if (!ic.finishDownload) {
				if (!js.hasPendingItem(ic.imageId, true)) {
						newPhoto = new ChatPhoto("lumotempDownload"+ String.valueOf(js.getPendingItemCount()), fragment.getActivity(), null, null, fragment.self);
						newPhoto.index = ic.imageId;
						newPhoto.savePhoto((Bitmap) null);
						js.addPendingItem(newPhoto);
				}
			}
		}
		
		// Each unfinished client clip gets one placeholder keyed by providerId, which is not
		// attached to any view here. unreadCount is bumped before naming, so a count of 4 gives
		// LumoDownload5.
		for (CallRecord cr : (ArrayList<CallRecord>)block.clientAudio) {
			if (!cr.isSuccessful) {
				if (!js.hasPendingItem(cr.providerId, false)) {
				fragment.unreadCount++;
				AudioChatFile sentAudio = new AudioChatFile("LumoDownload" + String.valueOf(fragment.unreadCount), fragment.getActivity(), fragment.createConnectionListener());
				sentAudio.sequence = cr.providerId;
				sentAudio.played = false;
				js.addPendingItem(sentAudio);
				}
			}
		}
		
		// Provider images follow the same placeholder rule but in the item list and named by
		// getItemCount. A finished image is decoded with decodeBase64Bitmap from its ImageData
		// string, named by its imageId and inflated into the last bubble's provider_files_layout.
		for (ImageRef ic : (ArrayList<ImageRef>)block.providerImages) {
			if (!ic.finishDownload) {
				if (!js.hasItem(ic.imageId, true)) {
						newPhoto = new ChatPhoto("lumotempDownload"+ String.valueOf(js.getItemCount()), fragment.getActivity(), null, null, fragment.self);
						newPhoto.index = ic.imageId;
						newPhoto.savePhoto((Bitmap) null);
						js.addItem(newPhoto);
				}
			}
			
			if (ic.finishDownload) {
				// Decode here
				newPhoto = new ChatPhoto("lumotemp" + String.valueOf(ic.imageId), fragment.getActivity(), null, null, fragment.self);
				    try {
						// If ImageData is missing, getString throws JSONException; the error is
						// logged and the photo is left out of the item.
						Bitmap replace = fragment.decodeBase64Bitmap(ic.imageObject.getString("ImageData"));
						newPhoto.index = ic.imageId;
						newPhoto.savePhoto(replace);
						newPhoto.inflateInto((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), fragment.getActivity());
						js.addItem(newPhoto);
					} catch (JSONException e) {
						fragment.logError(e, null, false, false);
					}
			}
		}
		
		// Unfinished provider clips get one placeholder each in the item list, keyed by providerId
		// and named from unreadCount like the client clips.
		for (CallRecord cr : (ArrayList<CallRecord>)block.providerAudio) {
			if (!cr.isSuccessful) {
				if (!js.hasItem(cr.providerId, false)) {
				fragment.unreadCount++;
				AudioChatFile sentAudio = new AudioChatFile("LumoDownload" + String.valueOf(fragment.unreadCount), fragment.getActivity(), fragment.createConnectionListener());
				sentAudio.sequence = cr.providerId;
				sentAudio.played = false;
				js.addItem(sentAudio);
				}
			}
			
			if (cr.isSuccessful) {
				fragment.unreadCount++;
				// sentAudio is built only to supply the played value copied onto the received
				// clip. With unreadCount at 7 this makes LumoDownload8 and a received clip named 8
				// from the AudioData string.
				AudioChatFile sentAudio = new AudioChatFile("LumoDownload" + String.valueOf(fragment.unreadCount), fragment.getActivity(), fragment.createConnectionListener());
				// Decode here
				try {
					String providerFileName = cr.payload.getString("AudioData");
					AudioChatFile receivedAudio = new AudioChatFile(String.valueOf(fragment.unreadCount), fragment.getActivity(), providerFileName, fragment.createConnectionListener());
					receivedAudio.sequence = cr.providerId;
					receivedAudio.played = sentAudio.played;
					receivedAudio.addTo((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), fragment.getActivity());
					js.addItem(receivedAudio);
				} catch (JSONException e) {
					fragment.logError(e, null, false, false);
				}
			}
		}
		
		fragment.onNewMessage();
		
		fragment.refreshList();
		// Scrolls the list to its end so the new block is in view.
		fragment.bubbleListView.setSelection(fragment.chatAdapter.getCount());
	}

	/**
	 * Refreshes the existing item for the block and swaps each finished download for its decoded
	 * form. It returns with no change when there is no root view, no activity, or no item matching
	 * blockId. Unlike onBlockAdded it leaves preview, thumbnail and recorder as they were.
	 */
	@Override
	public void onBlockUpdated(TextBlock2 block) {
		fragment.showConnectionLost();
				
		if (fragment.rootView != null) {
			if (fragment.getActivity() == null)
				return;
			
			MessageItem js = fragment.chatAdapter.findByDptId(block.blockId);
			
			if (js == null) {
				return;
			}
			if (block.done) {
				js.uploaded = false;
				if(fragment.isTranslating == false) {
					fragment.updateLoading();
				}
			} else {
				js.uploaded = true;
			}
			
			if (block.failed) {
				js.statusIcon = R.drawable.status_failed;
			} else {
				js.statusIcon = R.drawable.status_success;
			}

			js.title = block.clientText;
			js.description = block.providerText;
			
			ChatPhoto newPhoto;
			
			// A finished client image replaces its pending placeholder only when one with that
			// imageId exists; images without a placeholder are skipped. The placeholder is removed
			// before decoding, so a JSON failure leaves neither entry.
			for (ImageRef ic : (ArrayList<ImageRef>)block.clientImages) {
				if (ic.finishDownload) {
					if (js.hasPendingItem(ic.imageId, true)) {
						js.removePendingItem(ic.imageId, true);
						
						// Decode here
						newPhoto = new ChatPhoto("lumotemp" + String.valueOf(ic.imageId), fragment.getActivity(), null, null, fragment.self);
						try {
							Bitmap replace = fragment.decodeBase64Bitmap(ic.imageObject.getString("ImageData"));
							
							newPhoto.index = ic.imageId;
							newPhoto.savePhoto(replace);
							newPhoto.inflateInto((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.files_layout), fragment.getActivity());
							
							js.addPendingItem(newPhoto);
						} catch (JSONException e) {
							fragment.logError(e, null, false, false);
						}
					}
				}
			}
			
			// A finished client clip replaces its placeholder, and the placeholder's played flag
			// carries over to the decoded clip in files_layout. If findPendingItem returns null
			// although hasPendingItem matched, the record is skipped.
			for (CallRecord cr : (ArrayList<CallRecord>)block.clientAudio) {
				if (cr.isSuccessful) {
					if (js.hasPendingItem(cr.providerId, false)) {
						ChatMessage thisCall = js.findPendingItem(cr.providerId, false);
						if (thisCall == null) {
							continue;
						}
						AudioChatFile lastCall = (AudioChatFile)thisCall;
						
						js.removePendingItem(cr.providerId, false);
						
						fragment.unreadCount++;
						AudioChatFile sentAudio;
						try {
							String providerFileName = cr.payload.getString("AudioData");
							sentAudio = new AudioChatFile(String.valueOf(fragment.unreadCount), fragment.getActivity(), providerFileName, fragment.createConnectionListener());
							sentAudio.sequence = cr.providerId;
							sentAudio.played = lastCall.played;
							sentAudio.addTo((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.files_layout), fragment.getActivity());
							js.addPendingItem(sentAudio);
						} catch (JSONException e) {
							fragment.logError(e, null, false, false);
						}
					}
				}
			}
			
			// Same swap as for client images, but against the item list and inflated into
			// provider_files_layout.
			for (ImageRef ic : (ArrayList<ImageRef>)block.providerImages) {
				if (ic.finishDownload) {
					if (js.hasItem(ic.imageId, true)) {
						js.removeItem(ic.imageId, true);
						
						// Decode here
						newPhoto = new ChatPhoto("lumotemp"+ String.valueOf(ic.imageId), fragment.getActivity(), null, null, fragment.self);
						try {
							Bitmap replace = fragment.decodeBase64Bitmap(ic.imageObject.getString("ImageData"));
							
							newPhoto.index = ic.imageId;
							newPhoto.savePhoto(replace);
							newPhoto.inflateInto((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), fragment.getActivity());
							
							js.addItem(newPhoto);
						} catch (JSONException e) {
							fragment.logError(e, null, false, false);
						}
					}
				}
			}
			
			// Same swap as for client clips, using the item list and provider_files_layout.
			for (CallRecord cr : (ArrayList<CallRecord>)block.providerAudio) {
				if (cr.isSuccessful) {
					if (js.hasItem(cr.providerId, false)) {
						ChatMessage thisCall = js.findItem(cr.providerId, false);
						if (thisCall == null) {
							continue;
						}
						AudioChatFile lastCall = (AudioChatFile)thisCall;
						
						js.removeItem(cr.providerId, false);
						
						fragment.unreadCount++;
						AudioChatFile sentAudio;
						try {
							String providerFileName = cr.payload.getString("AudioData");
							sentAudio = new AudioChatFile(String.valueOf(fragment.unreadCount), fragment.getActivity(), providerFileName, fragment.createConnectionListener());
							sentAudio.sequence = cr.providerId;
							sentAudio.played = lastCall.played;
							sentAudio.addTo((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), fragment.getActivity());
							js.addItem(sentAudio);
						} catch (JSONException e) {
							fragment.logError(e, null, false, false);
						}
					}
				}
			}

			fragment.onNewMessage();
			
			fragment.refreshList();
		}

	}

	/**
	 * Looks up the item like onBlockUpdated but also resets preview, thumbnail and recorder. Only
	 * finished provider images and clips are swapped; client attachments are not touched. It
	 * checks rootView but not the activity.
	 */
	@Override
	public void onBlockChanged(TextBlock2 block) {
		fragment.showConnectionLost();
		if (fragment.rootView == null)
			return;

		MessageItem js = fragment.chatAdapter.findByDptId(block.blockId);
		if (js == null) {
			return;
		}
		
		js.preview = fragment.logoBitmap;
		if (fragment.overlayBitmap != null) {
			js.thumbnail = fragment.overlayBitmap;
		}
		if (block.done) {
			js.uploaded = false;
			if(fragment.isTranslating == false) {
				fragment.updateLoading();
			}
		} else {
			js.uploaded = true;
		}
		
		if (block.failed) {
			js.statusIcon = R.drawable.status_failed;
		} else {
			js.statusIcon = R.drawable.status_success;
		}
		
		js.title = block.clientText;
		js.description = block.providerText;
		js.recorder = block;

		ChatPhoto newPhoto;
		
		for (ImageRef ic : (ArrayList<ImageRef>)block.providerImages) {
			if (ic.finishDownload) {
				if (js.hasItem(ic.imageId, true)) {
					js.removeItem(ic.imageId, true);
					newPhoto = new ChatPhoto("lumotemp"+ String.valueOf(ic.imageId), fragment.getActivity(), null, null, fragment.self);
					
					try {
						Bitmap replace = fragment.decodeBase64Bitmap(ic.imageObject.getString("ImageData"));
						newPhoto.index = ic.imageId;
						newPhoto.savePhoto(replace);
						// Provider photos replaced here go into provider_files_layout.
						newPhoto.inflateInto((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), fragment.getActivity());
						js.addItem(newPhoto);
					} catch (JSONException e) {
						fragment.logError(e, null, false, false);
					}
				}
			}
		}
				
		for (CallRecord cr : (ArrayList<CallRecord>)block.providerAudio) {
			if (cr.isSuccessful) {
				if (js.hasItem(cr.providerId, false)) {
					ChatMessage thisCall = js.findItem(cr.providerId, false);
					if (thisCall == null) {
						continue;
					}
					AudioChatFile lastCall = (AudioChatFile)thisCall;

					js.removeItem(cr.providerId, false);
					
					fragment.unreadCount++;
					AudioChatFile sentAudio;
					try {
						String providerFileName = cr.payload.getString("AudioData");
						sentAudio = new AudioChatFile(String.valueOf(fragment.unreadCount), fragment.getActivity(), providerFileName, fragment.createConnectionListener());
						sentAudio.sequence = cr.providerId;
						sentAudio.played = lastCall.played;
						sentAudio.addTo((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), fragment.getActivity());
						js.addItem(sentAudio);
					} catch (JSONException e) {
						fragment.logError(e, null, false, false);
					}
				}
			}
		}

		
		fragment.refreshList();
	}
	
	/**
	 * Updates only the uploaded flag and the status icon of the matching item; texts and
	 * attachments stay as they were.
	 */
	@Override
	public void onBlockFailed(TextBlock2 block) {
		fragment.showConnectionLost();
				
		if (fragment.rootView == null)
			return;
		
		MessageItem js = fragment.chatAdapter.findByDptId(block.blockId);
		
		if (js == null) {
			return;
		}
				
		if (block.done) {
			js.uploaded = false;
			if(fragment.isTranslating == false) {
				fragment.updateLoading();
			}
		} else {
			js.uploaded = true;
		}
		
		if (block.failed) {
			js.statusIcon = R.drawable.status_failed;
		} else {
			js.statusIcon = R.drawable.status_success;
		}

		fragment.refreshList();
	}
	
	/**
	 * When no item matches blockId, an empty MessageItem is appended and nothing else from the
	 * block is applied. Otherwise the item is refreshed like onBlockChanged, and the provider
	 * lists are skipped.
	 */
	@Override
	public void onBlockCompleted(TextBlock2 block) {
		fragment.showConnectionLost();
		if (fragment.rootView == null) {
			return;
		}
		
		MessageItem js = fragment.chatAdapter.findByDptId(block.blockId);
		
		if (js == null) {
			js = new MessageItem("");
			fragment.chatAdapter.addItem(js);
			
			return;
		}
		
		js.preview = fragment.logoBitmap;
		if (fragment.overlayBitmap != null) {
			js.thumbnail = fragment.overlayBitmap;
		}
		if (block.done) {
			js.uploaded = false;
			if(fragment.isTranslating == false) {
				fragment.updateLoading();
			}
		} else {
			js.uploaded = true;
		}
		
		if (block.failed) {
			js.statusIcon = R.drawable.status_failed;
		} else {
			js.statusIcon = R.drawable.status_success;
		}

		js.title = block.clientText;
		js.description = block.providerText;
		js.recorder = block;

		ChatPhoto newPhoto;
		
		// Unlike onBlockAdded, the placeholders for unfinished client images and clips made here
		// are inflated into the last bubble's files_layout straight away.
		for (ImageRef ic : (ArrayList<ImageRef>)block.clientImages) {
			if (!ic.finishDownload) {
				if (!js.hasPendingItem(ic.imageId, true)) {
					newPhoto = new ChatPhoto("lumotempDownload" + String.valueOf(js.getPendingItemCount()), fragment.getActivity(), null, null, fragment.self);
					newPhoto.index = ic.imageId;
					newPhoto.savePhoto((Bitmap) null);
					newPhoto.inflateInto((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.files_layout), fragment.getActivity());
					js.addPendingItem(newPhoto);
				}
			}
		}
		
		for (CallRecord cr : (ArrayList<CallRecord>)block.clientAudio) {
			if (!cr.isSuccessful) {
				if (!js.hasPendingItem(cr.providerId, false)) {
					fragment.unreadCount++;
					AudioChatFile sentAudio = new AudioChatFile("LumoDownload" + String.valueOf(fragment.unreadCount), fragment.getActivity(), fragment.createConnectionListener());
					sentAudio.sequence = cr.providerId;
					sentAudio.played = false;
					sentAudio.addTo((ViewGroup)fragment.getLastBubbleView().findViewById(R.id.files_layout), fragment.getActivity());
					js.addPendingItem(sentAudio);
				}
			}
		}
		
		fragment.refreshList();
	}

	@Override
	public void onTextAdded(String text) {
		fragment.onNewMessage();
		fragment.showAgentLeft();
	}

	@Override
	public void onErrorMessage(String text) {
	}

	@Override
	public void onFatalError(String text) {
	}

	/**
	 * Shows the network-issue dialog; RetryDialogListener closes the chat on either button.
	 */
	@Override
	public void onWarning(String text) {
		fragment.onNewMessage();
		fragment.showConnectionLost();
		fragment.mainActivity.showOkCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.network_issue_alert)), new RetryDialogListener(this));
	}

	/**
	 * Same title and text as onWarning, but PrimaryRefreshCallback handles the answer.
	 */
	@Override
	public void onMessage(String text) {
		fragment.showConnectionLost();
		fragment.onNewMessage();
		 fragment.mainActivity.showOkCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.network_issue_alert)), new PrimaryRefreshCallback(this));
	}

	@Override
	public void onBlocksLoaded(ArrayList blocks) {
	}

	/**
	 * Uses the lan_issue text and SecondaryRefreshCallback for the answer.
	 */
	@Override
	public void onCleared() {
		fragment.showConnectionLost();
		fragment.onNewMessage();
		fragment.mainActivity.showOkCancelDialog(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.lan_issue)), new SecondaryRefreshCallback(this));
	}

	@Override
	public void onFinished() {
	}
	
	/**
	 * Any status object triggers a full reloadChat; its contents are not read here.
	 */
	@Override
	public void onJsonReceived(JSONObject status) {
		fragment.showConnectionLost();
		fragment.onNewMessage();
		fragment.reloadChat();
	}
	
	@Override
	public void onFailure(String message) {
		fragment.showAgentLeft();
		fragment.onNewMessage();
	}
	
	/**
	 * Shows the rating list and rebuilds its adapter over the given list. The old list is cleared
	 * only when it is a different object, since clearing the same object would empty the incoming
	 * items.
	 */
	@Override
	public void onListUpdated(ArrayList items) {
		fragment.ratingListView.setVisibility(View.VISIBLE);
		
		// Replace all items in the list
		if (fragment.selectedItems != items) {
			fragment.selectedItems.clear();
		}
		fragment.selectedItems = items;
		
		fragment.messageAdapter = new RatingAdapter(fragment.selectedItems);
		
        // Each call attaches the new adapter and its listener to the list view.
        fragment.ratingListView.setAdapter(fragment.messageAdapter);
        fragment.messageAdapter.setRatingChangeListener(new RatingChangeListener(this));
        
        fragment.refreshAdapter();
        
        // The finish button is enabled only once a list has arrived.
        fragment.pendingRequestFinishedButton.setEnabled(true);
	}
	
	@Override
	public void onReset() {
		fragment.showConnectionLost();
		fragment.onNewMessage();
	}
}
