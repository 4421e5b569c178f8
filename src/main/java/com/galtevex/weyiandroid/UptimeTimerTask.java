package com.galtevex.weyiandroid;

import android.os.SystemClock;

// Runnable that updates the call duration display while the call is in-progress
class UptimeTimerTask implements Runnable {
	final CallConnectedDialogFragment owner;
	UptimeTimerTask(CallConnectedDialogFragment frag) {
		owner = frag;
	}
	/**
	 * Shows the time elapsed since the call started as mm:ss and reposts itself
	 * on the owner's handler every 500ms
	 */
	public void run() {
		// callStartTime must come from uptimeMillis too; this clock does not advance in deep
		// sleep, so sleep time is not counted.
		long millis = SystemClock.uptimeMillis() - owner.callStartTime;
		int seconds = (int) (millis / 1000);
        // Minutes are not capped at 60: 3725400 ms gives 3725 s, shown as "62:05".
        int minutes = seconds / 60;
        seconds = seconds % 60;
        // Stored as whole seconds, truncated, so 125900 ms records 125.
        owner.callDuration = (long) (millis / 1000);

        owner.timeTextView.setText(String.format("%02d:%02d", minutes, seconds));
        // Always reposts itself, so updates go on until its callbacks are removed from
        // owner.handler.
        owner.handler.postDelayed(this, 500);    
	}
}
