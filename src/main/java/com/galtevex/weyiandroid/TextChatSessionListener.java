/*
 * Mirrors text-session callbacks in the fragment's chat list. onBlockFailed adds a list item for a
 * block; onBlockReady fills in the block's title and adds placeholder photo and audio entries for
 * media not yet retrieved; onBlockFetched swaps those placeholders for media decoded from the
 * block's JSON. Both of the latter use the block's index in the session's textBlocks as its list
 * row, move the shared chatPosition there, call stopPolling and startPolling when it changes, and
 * may scroll the list. Entries are matched by id through hasItem, called with true for photos and
 * false for audio.
 */
package com.galtevex.weyiandroid;

import java.util.ArrayList;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galtevex.weyiandroid.chat.ChatMessage;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.CallRecord;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageRef;
import com.galtevex.weyiandroid.libs.MediaSendBatch;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.libs.TextSession;
import com.galtevex.weyiandroid.libs.TextSessionListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.model.MessageItem;

import org.json.JSONException;

class TextChatSessionListener implements TextSessionListener {
	final TextChatFragment2 fragment;

	TextChatSessionListener(TextChatFragment2 outer) {
		this.fragment = outer;
	}

	@Override
	public void onBlockStarted(TextSession openSession) {
		FileLogger.getInstance().log("Session Started", 'i', "Weyi-TextChatActivit",
				false);
		// Storing the session lets other fragment handlers reach it, such as the mode switch that
		// calls setMode on it.
		fragment.chatSession = openSession;
		// -1 matches no list row, so the first block reported ready or fetched, even at row 0,
		// counts as a row change and starts polling.
		fragment.chatPosition = -1;
	}

	@Override
	public void onSessionStarted() {
		FileLogger.getInstance().log("Session Started Failed", 'i', "Weyi-TextChatActivit",
				false);
		// Closes the chat dialog; allowing state loss avoids an exception if this arrives after
		// the host activity has saved its state.
		fragment.dismissAllowingStateLoss();
	}

	@Override
	public void onBlockReady(TextSession openSession, MediaSendBatch blockObject) {
		//Find the list item that belongs to this block
		int textId = blockObject.textId;

		// The block's textId leads to its list item, which must exist because the result is used
		// without a null check.
		MessageItem item = fragment.chatAdapter.findByUserBubbleId(textId);
		item.description = blockObject.title;
		// The block's index in textBlocks serves as its list row, so blocks and rows must line up
		// one to one.
		int position = openSession.textBlocks.indexOf(blockObject);

		TextView providerText = (TextView) fragment.getChildViewAt(position, fragment.chatListView).findViewById(R.id.provider_bubble_text);

		ViewGroup filesLayout =  null;
		for (ImageRef image : (ArrayList<ImageRef>) blockObject.pendingImages) {
			// Only media not yet retrieved get a placeholder, and the hasItem check stops a
			// repeated ready callback from adding a second one.
			if (!image.finishDownload) {
				if (!item.hasItem(image.imageId, true)) {
					// The placeholder photo gets a null bitmap and a name from the item's entry
					// count, for example "weyitempDownload2" when two entries exist.
					ChatPhoto parseImage = new ChatPhoto("weyitempDownload" + String.valueOf(item.getItemCount()), fragment.getActivity(), fragment.self,null, null);
					parseImage.index = image.imageId;
					parseImage.savePhoto(null);
					filesLayout = (ViewGroup) fragment.getChildViewAt(position, fragment.chatListView).findViewById(R.id.provider_files_layout);
					parseImage.inflateInto(filesLayout, fragment.getActivity());
					item.addItem(parseImage);
				}
			}
		}

		for (CallRecord audio : (ArrayList<CallRecord>) blockObject.pendingAudios) {
			//skip if there is a successfully retrieved
			if(!audio.isSuccessful) {
				if (!item.hasItem(audio.providerId, false)) {
					// Audio placeholders are named from pendingCount, which only onBlockFetched
					// advances.
					AudioChatFile audioUnitBase = new AudioChatFile("WeyiDownload" + String.valueOf(fragment.pendingCount), fragment.getActivity(), fragment.createImageCallback());
					audioUnitBase.sequence = audio.providerId;
					// A placeholder starts unplayed; onBlockFetched copies this flag onto the real
					// file.
					audioUnitBase.played = false;
					filesLayout = (ViewGroup) fragment.getChildViewAt(position, fragment.chatListView).findViewById(R.id.provider_files_layout);
					audioUnitBase.addTo(filesLayout, fragment.getActivity());
					item.addItem(audioUnitBase);
				}
			}
		}

		providerText.setText(item.description);

		// Changing rows, for example from 3 to 4, calls stopPolling(2) and then startPolling; from
		// -1 or 0 the > 0 test skips stopPolling.
		if(fragment.chatPosition != position) {
			if (fragment.chatPosition > 0) {
				//Stop polling the previous block if the next is ready
				fragment.stopPolling((fragment.chatPosition -1));
			}
			fragment.chatPosition = position;
			fragment.startPolling();
		}

		// Both branches leave chatPosition at this row; only rows before the last can scroll.
		if ( position == (fragment.chatAdapter.getCount() - 1)) {
			fragment.chatPosition = position;
		} else  {

			InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			//Only scroll when the keyboard is not taking input
			if (!imm.isAcceptingText()) {
				fragment.chatListView.smoothScrollToPosition(position);
			}

			fragment.chatPosition = position;
		}
	}

	@Override
	public void onBlockFetched(TextSession openSession, MediaSendBatch blockObject) {
		int textId = blockObject.textId;

		// Same lookup as in onBlockReady, so the item must already exist.
		MessageItem workingItem = fragment.chatAdapter.findByUserBubbleId(textId);

		ChatPhoto imageUnit;
		ViewGroup filesLayout;
		for (ImageRef workingImage : (ArrayList<ImageRef>) blockObject.pendingImages) {
			// A finished image is swapped only if an entry with its id exists: the old entry is
			// removed and a decoded one is added under the same id.
			if (workingImage.finishDownload) {
				if ( workingItem.hasItem(workingImage.imageId, true)) {
					// Removal comes before decoding, so a JSONException below leaves the item with
					// no entry for this image.
					workingItem.removeItem(workingImage.imageId, true);
					imageUnit = new ChatPhoto("weyitemp"+ String.valueOf(workingItem.getItemCount()), fragment.getActivity(), fragment.self, null, null);
					try {
						// "ImageData" holds the photo as base64 text, which the fragment's
						// decodeBase64 turns into a bitmap.
						Bitmap imageBitmap = fragment.decodeBase64(workingImage.imageObject.getString("ImageData"));
						imageUnit.index = workingImage.imageId;
						imageUnit.savePhoto(imageBitmap);
						int viewId = openSession.textBlocks.indexOf(blockObject);
						filesLayout = (ViewGroup) fragment.getChildViewAt(viewId, fragment.chatListView).findViewById(R.id.provider_files_layout);
						imageUnit.inflateInto(filesLayout, fragment.getActivity());
						workingItem.addItem(imageUnit);
					} catch (JSONException e) {
						fragment.logError(e, null, false, false);
					}
				}
			}
		}


		int viewId;
		AudioChatFile audioUnit;
		AudioChatFile oldFile;
		ViewGroup fileGroup;
		for (CallRecord call : (ArrayList<CallRecord>) blockObject.pendingAudios) {
			if ( call.isSuccessful) {
				if ( workingItem.hasItem(call.providerId, false)) {
					//Get the old File

					ChatMessage temp = workingItem.findItem(call.providerId, false);
					// An id that hasItem reports but findItem does not return is left untouched.
					if (temp == null) {

					} else {
						oldFile  = (AudioChatFile) temp;
						workingItem.removeItem(call.providerId, false);
						// pendingCount is advanced before it is used, so each replaced audio gets
						// its own name, for example Dedicated5 and then Dedicated6.
						fragment.pendingCount = fragment.pendingCount + 1;
						try {
							String audioFile = call.payload.getString("AudioData");
							audioUnit = new AudioChatFile("Dedicated"+ String.valueOf(fragment.pendingCount), fragment.getActivity(), audioFile, fragment.createImageCallback());
							audioUnit.sequence = call.providerId;
							viewId = openSession.textBlocks.indexOf(blockObject);
							// The played flag carries over from the placeholder, so a clip already
							// marked played stays that way.
							audioUnit.played = oldFile.played;
							fileGroup = (ViewGroup) fragment.getChildViewAt(viewId, fragment.chatListView).findViewById(R.id.provider_files_layout);
							audioUnit.addTo(fileGroup, fragment.getActivity());
							workingItem.addItem(audioUnit);
						} catch (JSONException e) {
							fragment.logError(e, null, false, false);
						}
					}
				}
			}

		}

		// Same row switch as in onBlockReady, using the block's index in textBlocks.
		viewId = openSession.textBlocks.indexOf(blockObject);
		if (fragment.chatPosition != viewId) {
			//Stop polling the previous block if the next is ready
			if (fragment.chatPosition > 0) {
				fragment.stopPolling((fragment.chatPosition -1));
			}

			fragment.chatPosition = viewId;
			fragment.startPolling();
		}

		fragment.chatPosition = viewId;

		// The last row is not scrolled; earlier rows scroll to chatPosition, now equal to viewId,
		// only when the keyboard is not accepting text.
		if ( viewId == (fragment.chatAdapter.getCount() - 1)) {
		} else  {
			InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			//Only scroll when the keyboard is not active
			if (!imm.isAcceptingText()) {
				fragment.chatListView.smoothScrollToPosition((fragment.chatPosition));
			}
		}

		// Runs last, after every entry swap and position change.
		fragment.refreshChatAdapter();

	}

	@Override
	public void onBlockFailed(TextSession openSession, MediaSendBatch blockObject) {
        if(fragment.alertFragment != null)fragment.alertFragment.dismiss();
		fragment.disableButtons();

		//Add a new chat list item for the block that has just begun
		MessageItem item = new MessageItem("");
		// The new item shows the provider's thumbnail; the customer's thumbnail is added below
		// only if the stored settings can be loaded.
		item.thumbnail = fragment.providerInfo.thumbnail;
		CustomerPrefs settings = new CustomerPrefs(fragment.getActivity().getApplicationContext());
		SessionInfo user = null;
		// A failed load is logged and handled like a missing thumbnail, so the item is still added
		// with a null preview.
		try {
			user = settings.loadCustomer();
		} catch (Exception e) {
			fragment.logError(e, null, false, false);
		}
		if(user != null && user.thumbnail != null) {
			item.preview = user.thumbnail;
		} else {
			item.preview = null;
		}
		item.audioView = blockObject;

		fragment.chatAdapter.addItem(item);
		// The list scrolls to the current chatPosition, which still names the row of the last
		// ready or fetched block, not the new item.
		fragment.chatText.setText("");
		fragment.chatListView.smoothScrollToPosition(fragment.chatPosition);

		//Close the keyboard
		InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token identifies the window, so the root view's token works whichever
		// view has focus.
		imm.hideSoftInputFromWindow(fragment.rootView.getWindowToken(), 0);
	}

	@Override
	public void onSessionEnded() {
        // Unlike onBlockFailed, this dismisses alertFragment without a null check, so it must be
        // set by the time the session ends.
        fragment.alertFragment.dismiss();
	}

	@Override
	public void onBlockFinished(TextSession openSession) {
		// Only logs; no fragment state changes.
		FileLogger.getInstance().log("Session Ended", 'i', "Weyi-TextChatActivit",
				false);
	}

	@Override
	public void onSessionError() {
		// Only logs, and it uses android.util.Log instead of FileLogger, unlike the other
		// callbacks.
		Log.i("TextSession", "Session Ended");
	}
}
