/*
 * Drives press-to-record on the microphone button. A press with no take in progress (chatState
 * null) creates an AudioChatFile in chatState and starts recording, if a last bubble view exists
 * and the device reports a microphone. Releasing inside microphoneLayout disables the button and
 * posts VoiceRecordingFinisher to stop and send the clip. Releasing outside, or a cancelled
 * gesture, stops recording, cancels retryTimer and clears chatState. Moves only update the hint
 * text.
 */
package com.galtevex.weyiandroid;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class MicrophoneTouchListener2 implements View.OnTouchListener {
	final TextChatDialogFragment fragment;
	/**
	 * Distance from the press point to the view's left and top edges, set on ACTION_DOWN and
	 * subtracted from raw coordinates in later events. A press at raw x 150 on a view whose left
	 * is 100 gives offsetX 50.
	 */
	int offsetX;
	int offsetY;
	
	MicrophoneTouchListener2(TextChatDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		final int action = motion.getActionMasked();
		Rect viewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		// The hit test adds the layout's own left and top to the raw point minus the press
		// offsets, then checks the result against this rectangle.
		Rect layoutRect = new Rect(fragment.microphoneLayout.getLeft(), fragment.microphoneLayout.getTop(), fragment.microphoneLayout.getRight(), fragment.microphoneLayout.getBottom());
		fragment.bubbleListView.setSelection(fragment.chatAdapter.getCount()-1);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (fragment.chatState == null) {
				fragment.microphoneButton.setSelected(true);
				offsetX = Math.abs((int)motion.getRawX() - ((ImageView)view).getLeft());
				offsetY = Math.abs((int)motion.getRawY() - ((ImageView)view).getTop());
				((ImageView)view).bringToFront();
				PackageManager packageManager = fragment.getActivity().getPackageManager();
				
				if (fragment.getLastBubbleView() != null) {
					if (packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
						fragment.bubbleListView.setSelection(fragment.chatAdapter.getCount()-1);
						// The counter wraps once it passes 100, so 100 becomes 101 and then 1.
						fragment.unreadCount++;
						if(fragment.unreadCount > 100)
							fragment.unreadCount = 1;
						
						fragment.chatState = new AudioChatFile(String.valueOf(fragment.unreadCount), fragment.getActivity(), fragment.createConnectionListener());
						fragment.showAudioRecordText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_1)));
						if (!fragment.chatState.isPlaying() && !fragment.chatState.isRecording()) {
							fragment.chatState.startRecording();
						} else {
							fragment.setSendState(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4)), false);
						}
					} else {
						fragment.setSendState(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4)), false);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// RELEASED
			fragment.microphoneButton.setSelected(false);
			
			// A release while the clip is playing, or with no take in progress, does nothing
			// beyond deselecting the button.
			if (fragment.chatState != null && fragment.chatState.isPlaying()) {
			} else if (fragment.chatState == null) {
			} else {
				if (layoutRect.contains(fragment.microphoneLayout.getLeft() + (int)motion.getRawX() - offsetX, fragment.microphoneLayout.getTop() + (int)motion.getRawY() - offsetY)) {
					fragment.microphoneButton.setEnabled(false);
					// Recording keeps running for the 500 ms until VoiceRecordingFinisher stops it
					// on this thread's looper.
					Handler handler=new Handler();
					Runnable r=new VoiceRecordingFinisher(this);
					handler.postDelayed(r, 500);
				} else {
					fragment.setSendState(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_3)), false);
					
					// A cancelled java.util.Timer cannot schedule further tasks.
					fragment.retryTimer.purge();
					fragment.retryTimer.cancel();
					
					fragment.chatState.stopRecording(); // Forget it
					fragment.chatState = null;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the take like a release outside the layout.
			fragment.microphoneButton.setSelected(false);
			if (fragment.chatState != null && !fragment.chatState.isPlaying()) {
				fragment.setSendState(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_3)), false);
				fragment.retryTimer.purge();
				fragment.retryTimer.cancel();
				fragment.chatState.stopRecording();
				fragment.chatState = null;
			}
			break;
		// Uses the same hit test as release: inside shows record_1, outside shows record_2 with
		// the flag set to true.
		case MotionEvent.ACTION_MOVE:
			if (fragment.chatState != null) {
				if (layoutRect.contains(fragment.microphoneLayout.getLeft() + (int)motion.getRawX() - offsetX, fragment.microphoneLayout.getTop() + (int)motion.getRawY() - offsetY)){
					FileLogger.getInstance().log("TouchMicrophone: INSIDE", 'i', "Lumo-TextChatActivit", false);
					
					fragment.showErrorOnUi(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_1)), false);
				} else {
					FileLogger.getInstance().log("TouchMicrophone: OUTSIDE", 'i', "Lumo-TextChatActivit", false);
					
					fragment.showErrorOnUi(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_2)), true);
				}
			}
			break;
		}		
		
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
