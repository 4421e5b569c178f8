/*
 * Keeps the fragment's call clock running: each run shows minutes and seconds since callStartTime,
 * stores the whole seconds, and reposts itself on the fragment's handler.
 */
package com.galtevex.weyiandroid;

import android.os.SystemClock;

class CallTimerRunnable implements Runnable{
    final VideoCallFragment fragment;

    CallTimerRunnable(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void run() {
        long currentTime = SystemClock.uptimeMillis();
        long durationMillis = currentTime - fragment.callStartTime;
        // Example: 125,400 ms gives 125 s, which shows as "02:05"; minutes are not capped, so
        // 3,725 s shows "62:05".
        int durationSeconds = (int) (durationMillis  / 1000);
        int min = durationSeconds / 60;
        int sec = durationSeconds % 60;
        fragment.callDurationSeconds = durationMillis / 1000;
        fragment.callTimeView.setText(String.format("%02d:%02d", min, sec));
        // Repeats every 500 ms until removeCallbacks stops it.
        fragment.handler.postDelayed(this, 500);
    }
}
