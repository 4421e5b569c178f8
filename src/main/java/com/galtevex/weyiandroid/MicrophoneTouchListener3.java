/*
 * Drives press-and-hold voice recording through shared fragment fields: pendingAudio holds the
 * current recorder, retryIndex names each new one, and refreshTimer is stopped before a take is
 * dropped or finished. A press starts only when no recorder is pending and the device has a
 * microphone. The release maps the finger back into microphoneLayout's bounds to choose the
 * outcome: inside defers sending to RecordingFinisher, while outside releases, errors and cancels
 * stop and clear the recorder at once.
 */
package com.galtevex.weyiandroid;

import android.annotation.SuppressLint;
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

/**
 * Press-and-hold recording. Down starts a recording, move tracks whether the finger is still over
 * micTouchArea, and up either sends the recording or discards it; a cancelled gesture discards
 * it.
 */
class MicrophoneTouchListener3 implements View.OnTouchListener {

    final ChatFragment fragment;

    MicrophoneTouchListener3(ChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Distance between the down point in screen coordinates and the pressed view's left and top
     * edges, saved at ACTION_DOWN and reused by move and up to map later raw positions into
     * microphoneLayout's frame.
     */
    int offsetX;
    int offsetY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        Rect viewRect = new Rect(view.getLeft(), view.getTop(),
                view.getRight(), view.getBottom());
        // Bounds of microphoneLayout in its parent's coordinates; moves and releases are tested
        // against this rectangle.
        Rect touchRect = new Rect(fragment.microphoneLayout.getLeft(), fragment.microphoneLayout.getTop(),
                fragment.microphoneLayout.getRight(), fragment.microphoneLayout.getBottom());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A second press while a recorder is still pending is ignored, so one take never
                // overwrites another.
                if (fragment.pendingAudio != null) break;
                // Light up the round
                fragment.microphoneButton.setSelected(true);

                // Offset between the touch point and the view's top-left corner
                offsetX = Math.abs((int) motionEvent.getRawX()
                        - ((ImageView) view).getLeft());
                offsetY = Math.abs((int) motionEvent.getRawY()
                        - ((ImageView) view).getTop());
                ((ImageView) view).bringToFront();
                // Check if the phone has a microphone
                if (!(fragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))) {
                    fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4)),
                            false);
                    // Without a microphone the press ends here before any recorder exists, so
                    // pendingAudio stays null and later moves and releases only clear the
                    // selection.
                    return false;
                }

                // retryIndex cycles through 1 to 100 and names each new recorder: after 100 the
                // increment gives 101, which is reset to 1.
                fragment.retryIndex++;
                if (fragment.retryIndex > 100) fragment.retryIndex = 1;
                fragment.pendingAudio = new AudioChatFile(String.valueOf(fragment.retryIndex),
                        fragment.getActivity(), fragment.getPlaybackCallback());
                fragment.showRecordingView(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_1)));
                // If the new recorder already reports an error or is already recording, the error
                // text is shown and recording is not started, but pendingAudio stays set for
                // ACTION_UP or ACTION_CANCEL to handle.
                if (fragment.pendingAudio.hasError() || fragment.pendingAudio.isRecording()) {
                    fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4)),
                            false);
                    break;
                }

                fragment.pendingAudio.startRecording();
                break;

            case MotionEvent.ACTION_MOVE:
                if (fragment.pendingAudio == null) break;
                // Maps the raw point back through the saved offset: a down at rawX 300 over a view
                // whose left is 40 gives offsetX 260, so a move to rawX 320 tests x = layout left
                // + 60.
                if (touchRect.contains(fragment.microphoneLayout.getLeft() + (int) motionEvent.getRawX() - offsetX,
                        fragment.microphoneLayout.getTop() + (int) motionEvent.getRawY() - offsetY)) {
                    FileLogger.getInstance().log("TouchMicrophone: INSIDE", 'i', "Weyi-MTTextActivity.", false);
                    fragment.showTextOverlay(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_1)), false);
                } else {
                    FileLogger.getInstance().log("TouchMicrophone: OUTSIDE", 'i', "Weyi-MTTextActivity.", false);
                    fragment.showTextOverlay(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_2)), true);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Switch off the light
                fragment.microphoneButton.setSelected(false);
                // There is nothing to finish when no recorder exists. A failed recorder is
                // cleared, after its sound meter stops, so the next press can start.
                if (fragment.pendingAudio == null) break;
                if (fragment.pendingAudio.hasError()) {
                    fragment.refreshTimer.purge();
                    fragment.refreshTimer.cancel();
                    fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_4)), false);
                    fragment.pendingAudio = null;
                    break;
                }
                // Same mapping as ACTION_MOVE; only the release position decides between sending
                // and discarding.
                if (touchRect.contains(fragment.microphoneLayout.getLeft() + (int) motionEvent.getRawX() - offsetX,
                        fragment.microphoneLayout.getTop() + (int) motionEvent.getRawY() - offsetY)) {
                    // Disabling the button blocks a new press during the 500 ms before
                    // RecordingFinisher stops and sends the take.
                    fragment.microphoneButton.setEnabled(false);
                    Runnable finisher = new RecordingFinisher(this);
                    new Handler().postDelayed(finisher, 500);
                } else {
                    fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_3)), false);
                    fragment.refreshTimer.purge();
                    fragment.refreshTimer.cancel();
                    fragment.pendingAudio.stopRecording();
                    fragment.pendingAudio = null;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the take like a release outside the area. The
                // sound meter reads pendingAudio, so it stops before the recorder is cleared.
                fragment.microphoneButton.setSelected(false);
                if (fragment.pendingAudio == null) break;
                fragment.refreshTimer.purge();
                fragment.refreshTimer.cancel();
                if (!fragment.pendingAudio.hasError()) {
                    fragment.showErrorText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.record_3)), false);
                    fragment.pendingAudio.stopRecording();
                }
                fragment.pendingAudio = null;
                break;
        }
        // Returning false for every action leaves the event unconsumed, so the view's own touch
        // handling also runs.
        return false;
    }
}
