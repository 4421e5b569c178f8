/*
 * Finishes a press-to-record take after the release delay. It cancels retryTimer and stops the
 * recorder in chatState, then drops a take whose getDuration is below 1000. A longer take is
 * encoded with encodeToBase64 into a CallRecord payload, shown as a played clip in the last
 * bubble's provider_files_layout, added to the first list item and appended to the session
 * textBlock's providerAudio. Each branch ends by setting chatState to null.
 */
package com.galtevex.weyiandroid;

import android.view.ViewGroup;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.CallRecord;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceRecordingFinisher implements Runnable {
	final MicrophoneTouchListener2 touchListener;
	
	VoiceRecordingFinisher(MicrophoneTouchListener2 touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void run() {
		touchListener.fragment.retryTimer.purge();
		touchListener.fragment.retryTimer.cancel();
		touchListener.fragment.chatState.stopRecording();
		
		// With getDuration 800 the take is dropped and record_4 is shown with false; with 1500
		// record_4 is shown with true and the clip is sent.
		if (touchListener.fragment.chatState.getDuration() < 1000) {
			touchListener.fragment.chatState = null;
			touchListener.fragment.setSendState(UiConfigHandler.getInstance().getValueOrDefault(touchListener.fragment.getResources().getString(R.string.record_4)), false);
		} else {
			touchListener.fragment.setSendState(UiConfigHandler.getInstance().getValueOrDefault(touchListener.fragment.getResources().getString(R.string.record_4)), true);
			
			String audioB64 = touchListener.fragment.chatState.encodeToBase64();
			
			// providerId and requestId are fixed at 1, and the clip's sequence is copied from
			// providerId, so every clip sent here has sequence 1.
			final CallRecord audioSent = new CallRecord();
			audioSent.providerId = 1;
			
			audioSent.isSuccessful = true;
			
			audioSent.payload = new JSONObject();
			
			try {
				audioSent.payload.put("FileName", "1.mp3");
				audioSent.payload.put("MimeType", "waf");
				audioSent.payload.put("Length", 3);
				// If encodeToBase64 returns null, put removes the AudioData key. getString below
				// then throws, so the clip is logged and not shown.
				audioSent.payload.put("AudioData", audioB64);
			} catch (JSONException ex) {
				touchListener.fragment.logError(ex, null, false, false);
			}
			
			audioSent.isFinal = true;
			
			audioSent.requestId = 1;
			
			// The clip is attached to the first item in the list. An empty list or a null item drops
			// the clip and still clears chatState.
			MessageItem item = touchListener.fragment.chatAdapter.items.isEmpty() ? null
					: (MessageItem) touchListener.fragment.chatAdapter.items.get(0);
			if(item == null) {
				touchListener.fragment.chatState = null;
			} else {
				touchListener.fragment.unreadCount++;
				AudioChatFile sentAudio;
				try {
					String providerFileName = audioSent.payload.getString("AudioData");
					sentAudio = new AudioChatFile(String.valueOf(touchListener.fragment.unreadCount), touchListener.fragment.getActivity(), providerFileName, touchListener.fragment.createConnectionListener());
					sentAudio.sequence = audioSent.providerId;
					sentAudio.played = true;
					sentAudio.addTo((ViewGroup)touchListener.fragment.getLastBubbleView().findViewById(R.id.provider_files_layout), touchListener.fragment.getActivity());
					item.addItem(sentAudio);
				} catch (JSONException ex) {
					touchListener.fragment.logError(ex, null, false, false);
				}
				// The record joins providerAudio even when building the clip above failed.
				touchListener.fragment.chatSession.textBlock.providerAudio.add(audioSent);
				touchListener.fragment.chatState = null;
			}

		}
	}
}
