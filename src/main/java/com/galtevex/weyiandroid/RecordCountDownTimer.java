/*
 * Counts down a recording's time limit for the fragment. While more than 6000 ms remain, each tick
 * only logs. After that, each tick posts the remaining whole seconds to the countdown text on the
 * UI thread. On finish it shows 0, stops and drops any active recording, deselects the microphone
 * button, sets the over-limit message and posts a toast.
 */
package com.galtevex.weyiandroid;

import android.os.CountDownTimer;
import android.util.Log;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class RecordCountDownTimer extends CountDownTimer
{
    final TextChatFragment owner;

    public RecordCountDownTimer(TextChatFragment owner, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.owner=owner;
    }

    @Override
    public void onFinish()
    {
        // The clearing order matters: countingDown resets first, and currentAudio is nulled after
        // stopping, so a later call skips the stop.
        owner.countingDown = false;
        owner.audioCountdownText.setText("0");
        if (owner.currentAudio != null)
        {
            owner.currentAudio.stopRecording();
            owner.currentAudio = null;
        }
        owner.microphoneButton.setSelected(false);
        owner.setRecordingState(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.msg_exceed_limitation)), false);
        owner.getActivity().runOnUiThread(new ShowLimitToastTask(this));
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        owner.countingDown = true;
        // Example: at 5400 ms remaining the countdown shows 5, since 5400 / 1000 truncates.
        if (millisUntilFinished>6000)
        {
            Log.i("DTest", "countDown:" + millisUntilFinished/1000);
        }
        else
        {
            owner.getActivity().runOnUiThread(new UpdateCountDownTask(this, millisUntilFinished));
            Log.i("DTest", "countDown:" + millisUntilFinished/1000);
        }
    }
}
