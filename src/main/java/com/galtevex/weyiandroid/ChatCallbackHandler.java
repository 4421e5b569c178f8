/*
 * Turns chat session events for each TextBlock into MessageItem rows in the fragment's adapter,
 * finding an existing row with findByRedoId on the block's textBlockId. User-side records (mAudio,
 * mImage) become entries in a row's items, and provider and translator records (rAudio, rImage)
 * become entries in its pendingItems. Until data exists, ChatPhoto placeholders hold a null
 * bitmap. Every handler but onTextBlocksLoaded does nothing once rootView is null. The handlers
 * share fragment state with the microphone flow: currentAudio is consumed here, and pendingState,
 * chatDataManager and bitmapToSend are overwritten.
 */
package com.galtevex.weyiandroid;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.TextBlock;
import com.galtevex.weyiandroid.libs.TextBlockListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;

import java.util.ArrayList;

import org.json.JSONException;

class ChatCallbackHandler implements TextBlockListener
{
	/**
	 * Fragment whose adapter, views and session this listener reads and changes;
	 * ChatLanguageUpdater reaches the fragment through this field.
	 */
	final TextChatFragment fragment;

	ChatCallbackHandler(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void onTextBlockAdded(TextBlock theBlock)
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// With exactly one session block and one adapter row, that row is dropped before the new
		// one is added, clearing both the backing items list and the adapter so they stay in step.
		if (fragment.chatSession.blocks != null && fragment.chatSession.blocks.size() == 1 && fragment.adapter.items.size() == 1)
		{
			fragment.adapter.items.clear();
			fragment.adapter.clear();
		}

		MessageItem messageItem = new MessageItem("");
		messageItem.preview = fragment.defaultAvatar;

		if (fragment.userAvatar != null)
		{
			messageItem.thumbnail = fragment.userAvatar;
		}

		// A new row starts as uploaded with the failed icon; onTextBlockUpdated,
		// onTextBlockFinished and the other handlers later set both from done, mtFailed and
		// networkFailed.
		messageItem.uploaded = true;
		messageItem.statusIcon = R.drawable.status_failed;

		messageItem.title = theBlock.responseContent;
		messageItem.description = theBlock.content;
		messageItem.player = theBlock;
		fragment.adapter.addItem(messageItem);

		if (fragment.adapter.items.size() > 0)
			fragment.hideEmptyState();

		// For user audio with data, this attaches the take just recorded and releases currentAudio,
		// which otherwise blocks the next microphone press.
		if (theBlock.mAudio != null && theBlock.mAudio.isSuccessful)
		{
			// Requires currentAudio to still hold the take that FinishRecordingTask sent, since
			// that task leaves it set for this step.
			fragment.currentAudio.played = true;
			messageItem.addItem(fragment.currentAudio);
			fragment.currentAudio = null;
		}

		// check for new image file from user
		if (theBlock.mImage != null && theBlock.mImage.finishDownload)
		{
			// An image replaces any attachment already on the row, including the audio just added
			// above, so a block with both keeps only the photo.
			if (messageItem.items.size() > 0) messageItem.items.clear();
			try
			{
				fragment.bitmapToSend = fragment.decodeBitmap(theBlock.mImage.imageObject.getString("ImageData"));

				// run garbage collection
				fragment.runGarbageCollection();
				// The photo is named from the block id, so block 42 gives weyiDPT42, and
				// fragment.chatDataManager is left pointing at it.
				fragment.chatDataManager = new ChatPhoto("weyiDPT" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);
				fragment.chatDataManager.savePhoto(fragment.bitmapToSend);
				messageItem.addItem(fragment.chatDataManager);
			}
			catch (JSONException e1)
			{
				// If ImageData is missing, the error is reported and the row keeps its now empty
				// items list.
				fragment.reportError(e1, null, false, false);
			}
		}

		// check for new audio file from provider
		if (theBlock.rAudio != null && !theBlock.rAudio.isSuccessful)
		{
		}

		// check for new image file from translator
		if (theBlock.rImage != null && !theBlock.rImage.finishDownload)
		{
			// For a translator image not yet downloaded, a pending entry with no bitmap, keyed by
			// rImage.imageId, stands in until the data arrives.
			fragment.chatDataManager = new ChatPhoto("weyiDPTDownloadAudio" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);
			fragment.chatDataManager.index = theBlock.rImage.imageId;
			fragment.chatDataManager.savePhoto((Bitmap) null);
			messageItem.addPendingItem(fragment.chatDataManager);
		}

		// scroll to bottom
		fragment.scrollToBottom();
		// setSelection at the adapter count moves the list to its last row once the new row is in.
		fragment.messageList.setSelection(fragment.adapter.getCount());
	}

	@Override
	public void onTextBlockUpdated(TextBlock theBlock)
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// A block with no row in the adapter gets null here and is left untouched.
		MessageItem messageItem = fragment.adapter.findByRedoId(theBlock.textBlockId);

		if (messageItem != null)
		{
			// uploaded stays true for as long as the block is not done.
			messageItem.uploaded = !theBlock.done;

			if (theBlock.mtFailed || theBlock.networkFailed)
			{
				messageItem.statusIcon = R.drawable.status_failed;
			}
			else
			{
				messageItem.statusIcon = R.drawable.status_success;
			}

			messageItem.title = theBlock.responseContent;
			messageItem.description = theBlock.content;

			// check for audio response file
			if (theBlock.mAudio != null && theBlock.mAudio.isSuccessful)
			{
				// A fresh list is swapped in only when the old one has entries, which leaves at
				// most this one user attachment on the row.
				if (messageItem.items != null && messageItem.items.size() != 0)
				{
					messageItem.items = new ArrayList<>();
				}
				try
				{
					// get audio file
					String audioData = theBlock.mAudio.payload.getString("AudioData");

					// pendingState cycles from 1 to 100 to name audio files: 99 gives DPT100, and
					// the next call reaches 101 and resets to 1, so names repeat after 100 files.
					fragment.pendingState++;

					if (fragment.pendingState > 100)
						fragment.pendingState = 1;

					AudioChatFile chatFile = new AudioChatFile("DPT" + String.valueOf(fragment.pendingState), fragment.getActivity(), audioData, fragment.createRefreshCallback());
					FileLogger.getInstance().log("WeyiAudio: AudioName isDPT" + String.valueOf(fragment.pendingState), 'i', "Weyi-MTTextActivity.", false);
					chatFile.sequence = theBlock.mAudio.providerId;
					chatFile.played = true;
					// With no activity, the file is not attached and isGalleryPick is set instead;
					// the same pattern recurs below.
					if (fragment.getActivity() != null) messageItem.addItem(chatFile);
					else fragment.isGalleryPick = true;
				}
				catch (JSONException e)
				{
					fragment.reportError(e, null, false, false);
				}
			}
			else if (theBlock.mAudio != null && !theBlock.mAudio.isSuccessful)
			{
				if (messageItem.items != null && messageItem.items.size() != 0)
				{
					messageItem.items = new ArrayList<>();
				}

				ChatPhoto photoItem = new ChatPhoto("weyiDPT" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);
				photoItem.savePhoto((Bitmap) null);
				// The block's position in chatSession.blocks is used as the list row whose
				// provider_files_layout receives the placeholder, so the two orders must match; a
				// block not in the session gets no placeholder.
				int index = fragment.chatSession.blocks.indexOf(theBlock);

				if (index >= 0)
				{
					if (fragment.getActivity() != null)
					{
						View fView = fragment.getChildViewAt(index, fragment.messageList);
						photoItem.inflateInto((ViewGroup) fView.findViewById(R.id.provider_files_layout), fragment.getActivity());
						messageItem.addItem(photoItem);
					}
					else fragment.isGalleryPick = true;
				}
			}

			// received image output from MT
			if (theBlock.mImage != null && theBlock.mImage.finishDownload)
			{
				// This runs after the audio branches, so a finished image replaces an audio file
				// attached above; the photo's index records mImage.imageId.
				if (messageItem.items != null && messageItem.items.size() != 0)
				{
					messageItem.items = new ArrayList<>();
				}

				ChatPhoto desiredPhoto = new ChatPhoto("weyiDPT" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);

				try
				{
					// get image file
					Bitmap imageBitmap = fragment.decodeBitmap(theBlock.mImage.imageObject.getString("ImageData"));

					// run garbage collection
					fragment.runGarbageCollection();

					// keep the file index
					desiredPhoto.index = theBlock.mImage.imageId;
					desiredPhoto.savePhoto(imageBitmap);

					// add chat photo
					if (fragment.getActivity() != null) messageItem.addItem(desiredPhoto);
					else fragment.isGalleryPick = true;
				}
				catch (JSONException e)
				{
					fragment.reportError(e, null, false, false);
				}
			}

			// received image output from MT
			else if (theBlock.mImage != null && !theBlock.mImage.finishDownload)
			{
				if (messageItem.items != null && messageItem.items.size() != 0)
				{
					messageItem.items = new ArrayList<>();
				}

				// Until the image downloads, a null-bitmap placeholder named weyiDPTDownload plus
				// the block id carries the imageId.
				ChatPhoto desiredPhoto = new ChatPhoto("weyiDPTDownload" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);

				desiredPhoto.index = theBlock.mImage.imageId;
				desiredPhoto.savePhoto((Bitmap) null);

				// add chat photo
				if (fragment.getActivity() != null) messageItem.addItem(desiredPhoto);
				else fragment.isGalleryPick = true;
			}

			// received audio file
			if (theBlock.rAudio != null && theBlock.rAudio.isSuccessful)
			{

				// Provider audio follows the user audio pattern but lands in pendingItems, drawing
				// its name from the same pendingState counter as user audio and recordings.
				if (messageItem.pendingItems != null && messageItem.pendingItems.size() != 0)
				{
					messageItem.pendingItems = new ArrayList<>();
				}

				try
				{
					// get audio file
					String audioData = theBlock.rAudio.payload.getString("AudioData");

					fragment.pendingState++;

					if (fragment.pendingState > 100)
						fragment.pendingState = 1;

					AudioChatFile chatFile = new AudioChatFile("DPT" + String.valueOf(fragment.pendingState), fragment.getActivity(), audioData, fragment.createRefreshCallback());
					chatFile.sequence = theBlock.rAudio.providerId;
					chatFile.played = true;
					if (fragment.getActivity() != null) messageItem.addPendingItem(chatFile);
					else fragment.isGalleryPick = true;
				}
				catch (JSONException e)
				{
					fragment.reportError(e, null, false, false);
				}
			}
			else if (theBlock.rAudio != null && !theBlock.rAudio.isSuccessful)
			{
				// A failed provider audio leaves a null-bitmap placeholder named
				// weyiDPTDownloadAudio plus the block id.
				if (messageItem.pendingItems != null && messageItem.pendingItems.size() != 0)
				{
					messageItem.pendingItems = new ArrayList<>();
				}

				ChatPhoto photoItem = new ChatPhoto("weyiDPTDownloadAudio" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);

				photoItem.savePhoto((Bitmap) null);

				if (fragment.getActivity() != null) messageItem.addPendingItem(photoItem);
				else fragment.isGalleryPick = true;
			}

			fragment.updateLanguageLabels();

			int index = fragment.chatSession.blocks.indexOf(theBlock);

			// Only an update to the newest block moves the list to the end, so edits to older rows
			// do not jump the view.
			if (index == fragment.chatSession.blocks.size() - 1)
				fragment.messageList.setSelection(fragment.adapter.getCount());
		}
	}

	@Override
	public void onFileRemoved(TextBlock theBlock, int fileIndex)
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// Status and text are refreshed as in onTextBlockUpdated before the attachments are
		// emptied.
		MessageItem messageItem = fragment.adapter.findByRedoId(theBlock.textBlockId);

		if (messageItem != null)
		{
			messageItem.uploaded = !theBlock.done;

			if (theBlock.mtFailed || theBlock.networkFailed)
			{
				messageItem.statusIcon = R.drawable.status_failed;
			}
			else
			{
				messageItem.statusIcon = R.drawable.status_success;
			}

			messageItem.title = theBlock.responseContent;
			messageItem.description = theBlock.content;

			// User audio items are emptied unless the removed file is the provider audio. Provider
			// items are emptied whenever rAudio is present.
			if (theBlock.mAudio != null && !(theBlock.rAudio != null && theBlock.rAudio.providerId == fileIndex))
			{
				if (messageItem.items != null && messageItem.items.size() != 0)
				{
					messageItem.items = new ArrayList<>();
				}
			}

			if (theBlock.rAudio != null)
			{
				if (messageItem.pendingItems != null && messageItem.pendingItems.size() != 0)
				{
					messageItem.pendingItems = new ArrayList<>();
				}
			}

			fragment.updateLanguageLabels();

			int index = fragment.chatSession.blocks.indexOf(theBlock);

			if (index == fragment.chatSession.blocks.size() - 1)
				fragment.messageList.setSelection(fragment.adapter.getCount());

			// The record is nulled only after the checks above have read it: a fileIndex matching
			// rAudio.providerId clears rAudio, and any other value clears mAudio. For example,
			// with rAudio.providerId 2, a fileIndex of 2 keeps the user items and nulls rAudio,
			// while a fileIndex of 1 empties both lists and nulls mAudio.
			if (theBlock.rAudio != null && theBlock.rAudio.providerId == fileIndex)
			{
				theBlock.rAudio = null;
			}
			else
			{
				theBlock.mAudio = null;
			}
		}
	}

	@Override
	public void onTextBlocksLoaded()
	{
		// Runs without the rootView check. The empty state shows when blocks is null or empty.
		fragment.loadMessages();

		if (fragment.chatSession.blocks == null || fragment.chatSession.blocks.size() == 0)
			fragment.showEmptyState();
		else
			fragment.hideEmptyState();
	}

	@Override
	public void onSessionError()
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// Dropping currentAudio lets the next microphone press start a new recording.
		if (fragment.currentAudio != null) fragment.currentAudio = null;

		// Session errors, session warnings and request failures all show the same
		// text_session_warning_title string, passed through UiConfigHandler.getValueOrDefault.
		fragment.showToast(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.text_session_warning_title)));
	}

	@Override
	public void onLanguagesChanged()
	{
		if (fragment.rootView == null) return;

		// runOnUiThread runs ChatLanguageUpdater at once when already on the UI thread and posts
		// it otherwise.
		fragment.getActivity().runOnUiThread(new ChatLanguageUpdater(this));
	}

	@Override
	public void onSessionWarning()
	{
		if (fragment.rootView == null) return;

		fragment.showToast(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.text_session_warning_title)));
	}

	@Override
	public void onRequestFailed()
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// Dropping currentAudio lets the next microphone press start a new recording.
		if (fragment.currentAudio != null) fragment.currentAudio = null;

		Log.i("TextNullBugWeyi", "after 2");

		fragment.showToast(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.text_session_warning_title)));

		Log.i("TextNullBugWeyi", "after 3");
	}

	@Override
	public void onTextBlockRefreshed(TextBlock theBlock)
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// Refresh rewrites every display field and, unlike the update handler, calls
		// notifyDataSetChanged itself.
		MessageItem messageItem = fragment.adapter.findByRedoId(theBlock.textBlockId);

		if (messageItem != null)
		{
			messageItem.preview = fragment.defaultAvatar;

			if (fragment.userAvatar != null)
			{
				messageItem.thumbnail = fragment.userAvatar;
			}

			messageItem.uploaded = !theBlock.done;

			if (theBlock.mtFailed || theBlock.networkFailed)
			{
				messageItem.statusIcon = R.drawable.status_failed;
			}
			else
			{
				messageItem.statusIcon = R.drawable.status_success;
			}

			messageItem.title = theBlock.responseContent;
			messageItem.description = theBlock.content;
			messageItem.player = theBlock;

			// Provider entries are removed once rAudio is null, for example after onFileRemoved
			// has cleared it.
			if (theBlock.rAudio == null && messageItem.pendingItems != null)
				messageItem.pendingItems.clear();

			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTextBlockFinished(TextBlock theBlock)
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		MessageItem messageItem = fragment.adapter.findByRedoId(theBlock.textBlockId);

		if (messageItem != null)
		{
			// Finishing always clears uploaded and sets the icon, leaving the text and attachments
			// as they are.
			messageItem.uploaded = false;

			if (theBlock.mtFailed || theBlock.networkFailed)
			{
				messageItem.statusIcon = R.drawable.status_failed;
			}
			else
			{
				messageItem.statusIcon = R.drawable.status_success;
			}

			fragment.updateLanguageLabels();
		}
	}

	@Override
	public void onTextBlockRestored(TextBlock theBlock)
	{
		// check if fragment associated with current activity
		if (fragment.rootView == null) return;

		// Restore rebuilds a row as onTextBlockAdded does, but user attachments are added only to
		// an empty items list, so restoring a row twice does not duplicate them.
		MessageItem messageItem = fragment.adapter.findByRedoId(theBlock.textBlockId);

		if (messageItem != null)
		{
			messageItem.preview = fragment.defaultAvatar;

			if (fragment.userAvatar != null)
			{
				messageItem.thumbnail = fragment.userAvatar;
			}

			messageItem.uploaded = false;

			if (theBlock.mtFailed || theBlock.networkFailed)
			{
				messageItem.statusIcon = R.drawable.status_failed;
			}
			else
			{
				messageItem.statusIcon = R.drawable.status_success;
			}

			messageItem.title = theBlock.responseContent;
			messageItem.description = theBlock.content;
			messageItem.player = theBlock;

			// check for new audio file from user
			if (theBlock.mAudio != null && theBlock.mAudio.isSuccessful)
			{
				// The take is attached only while currentAudio is still pending; otherwise the row
				// is left as it is.
				if (messageItem.items != null && messageItem.items.size() == 0 && fragment.currentAudio != null)
				{
					fragment.currentAudio.played = true;
					messageItem.addItem(fragment.currentAudio);
					fragment.currentAudio = null;
				}
			}

			// check for new image file from user
			if (theBlock.mImage != null && theBlock.mImage.finishDownload)
			{
				if (messageItem.items != null && messageItem.items.size() == 0)
				{
					try
					{
						fragment.bitmapToSend = fragment.decodeBitmap(theBlock.mImage.imageObject.getString("ImageData"));

						// run garbage collection
						fragment.runGarbageCollection();
						fragment.chatDataManager = new ChatPhoto("weyiDPT" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);
						fragment.chatDataManager.savePhoto(fragment.bitmapToSend);
						messageItem.addItem(fragment.chatDataManager);
					}
					catch (JSONException e1)
					{
						fragment.reportError(e1, null, false, false);
					}
				}
			}

			// check for new audio file from provider
			if (theBlock.rAudio != null && !theBlock.rAudio.isSuccessful)
			{
				// A failed provider audio replaces the pending entries with its placeholder, so
				// the rImage check below then finds pendingItems non-empty and adds nothing.
				if (messageItem.pendingItems != null && messageItem.pendingItems.size() != 0)
				{
					messageItem.pendingItems = new ArrayList<>();
				}

				ChatPhoto desiredPhoto = new ChatPhoto("weyiDPTDownloadAudio" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);

				desiredPhoto.savePhoto((Bitmap) null);

				// add chat photo
				if (fragment.getActivity() != null) messageItem.addPendingItem(desiredPhoto);
				else fragment.isGalleryPick = true;
			}

			// check for new image file from translator
			if (theBlock.rImage != null && !theBlock.rImage.finishDownload)
			{
				// The translator placeholder is added only when the row has no pending entry.
				if (messageItem.pendingItems != null && messageItem.pendingItems.size() == 0)
				{
					fragment.chatDataManager = new ChatPhoto("weyiDPTDownloadAudio" + String.valueOf(theBlock.textBlockId), fragment.getActivity(), fragment.self, null);
					fragment.chatDataManager.index = theBlock.rImage.imageId;
					fragment.chatDataManager.savePhoto((Bitmap) null);
					messageItem.addPendingItem(fragment.chatDataManager);
				}
			}

			fragment.updateLanguageLabels();
		}
	}
}
