/*
 * Drives push-to-talk recording from touches on the microphone button. A press creates
 * fragment.currentAudio and starts both recording and a countdown built with 30000. A release
 * inside microphoneLayout disables the button and posts FinishRecordingTask 500 ms later, while a
 * release outside, a cancelled gesture or a failed file stops and drops the take. currentAudio
 * doubles as a lock: while it is set, further presses are ignored. It is cleared here, in
 * FinishRecordingTask for short takes, or in ChatCallbackHandler.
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

class MicrophoneTouchListener implements View.OnTouchListener
{

	final TextChatFragment fragment;
	/**
	 * Offset from the button's left and top edges to the raw touch point at press time, used to
	 * map later raw coordinates into microphoneLayout's frame.
	 */
	int startX;
	int startY;

	MicrophoneTouchListener(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getActionMasked();

		Rect hitRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		// Bounds of microphoneLayout in its parent's coordinates; release and drag points are
		// tested against these bounds.
		Rect outerRect = new Rect(fragment.microphoneLayout.getLeft(), fragment.microphoneLayout.getTop(), fragment.microphoneLayout.getRight(), fragment.microphoneLayout.getBottom());

		switch (action)
		{
			//Start recording
			case MotionEvent.ACTION_DOWN:

				//Return if there is existing file
				if (fragment.currentAudio != null) break;

				// Reaching here means no currentAudio was pending. It stays set until the take is
				// sent, cancelled or dropped, and blocks new presses meanwhile.
				fragment.microphoneButton.setSelected(true);
				fragment.getActivity().runOnUiThread(new RecordingViewsUpdater(this));

				// A countdown that is still running is cancelled before a new one replaces it.
				if (fragment.countingDown)
					fragment.recordCountdown.cancel();

				fragment.recordCountdown = new RecordCountDownTimer(fragment, 30000, 1000);
				fragment.recordCountdown.start();

				startX = Math.abs(((int) event.getRawX()) - ((ImageView) v).getLeft());
				startY = Math.abs(((int) event.getRawY()) - ((ImageView) v).getTop());

				((ImageView) v).bringToFront();

				PackageManager packageManager = fragment.getActivity().getPackageManager();

				if (packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
				{
					// Shares the same 1 to 100 counter that ChatCallbackHandler uses for received
					// audio names.
					fragment.pendingState++;

					if (fragment.pendingState > 100)
						fragment.pendingState = 1;

					fragment.currentAudio = new AudioChatFile("DPT" + String.valueOf(fragment.pendingState), fragment.getActivity(), fragment.createRefreshCallback());
					fragment.startRecording(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_1)));

					// If the fragment's startRecording leaves the file in error or already
					// recording, a failed state is shown and recording is not started again;
					// currentAudio stays set until the release handles it.
					if (fragment.currentAudio.hasError() || fragment.currentAudio.isRecording())
						fragment.setRecordingState((UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4))), false);
					else
						fragment.currentAudio.startRecording();
				}
				else
				{
					// Without a microphone no file is created, so currentAudio stays null and the
					// release returns early.
					fragment.setRecordingState((UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4))), false);
				}

				break;

			//Touch stopped
			//Finish or cancel recording
			case MotionEvent.ACTION_UP:

				fragment.microphoneButton.setSelected(false);

				if (fragment.countingDown)
					fragment.recordCountdown.cancel();

				if (fragment.currentAudio == null)
					break;
				// A failed file is cleared, after its sound meter stops, so the next press can start.
				if (fragment.currentAudio.hasError())
				{
					fragment.countdownTimer.purge();
					fragment.countdownTimer.cancel();
					fragment.currentAudio = null;
					break;
				}

				//Not in range - cancel current file
				if (!outerRect.contains((fragment.microphoneLayout.getLeft() + (int) event.getRawX()) - startX, (fragment.microphoneLayout.getTop() + (int) event.getRawY()) - startY))
				{
					fragment.setRecordingState((UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_3))), false);

					fragment.countdownTimer.purge();
					fragment.countdownTimer.cancel();

					fragment.currentAudio.stopRecording();
					fragment.currentAudio = null;
				}
				//Send to processing
				else
				{
					// Disabling the button keeps new touches off it while FinishRecordingTask
					// waits 500 ms on a Handler bound to this thread's looper.
					fragment.microphoneButton.setEnabled(false);
					Handler handler = new Handler();
					handler.postDelayed(new FinishRecordingTask(this), 500);
				}

				break;

			// A cancelled gesture drops the take like a release outside the layout.
			case MotionEvent.ACTION_CANCEL:
				fragment.microphoneButton.setSelected(false);
				if (fragment.countingDown)
					fragment.recordCountdown.cancel();
				if (fragment.currentAudio == null)
					break;
				fragment.setRecordingState((UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_3))), false);
				fragment.countdownTimer.purge();
				fragment.countdownTimer.cancel();
				// stopRecording is skipped for a file in error, which only needs clearing.
				if (!fragment.currentAudio.hasError())
					fragment.currentAudio.stopRecording();
				fragment.currentAudio = null;
				break;

			//Update the hint while dragging
			case MotionEvent.ACTION_MOVE:

				if (fragment.currentAudio == null) break;

				// While dragging, the overlay shows record_1 inside the layout and record_2, with
				// true, outside, using the same point mapping as the release; the case then falls
				// through into default, which only breaks.
				if (outerRect.contains((fragment.microphoneLayout.getLeft() + (int) event.getRawX()) - startX, (fragment.microphoneLayout.getTop() + (int) event.getRawY()) - startY))
				{
					FileLogger.getInstance().log("TouchMicrophone: INSIDE", 'i', "Weyi-MTTextActivity.", false);
					fragment.showTextOverlay(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_1)), false);
				}
				else
				{
					FileLogger.getInstance().log("TouchMicrophone: OUTSIDE", 'i', "Weyi-MTTextActivity.", false);
					fragment.showTextOverlay(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_2)), true);
				}

			default:
				break;

		}

		// Returning false leaves the event to the view's own touch handling.
		return false;
	}
}
