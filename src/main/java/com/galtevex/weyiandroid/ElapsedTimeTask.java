/*
 * Timer task that adds one to the fragment's countdownValue on each tick and, when an activity is
 * attached, has an ElapsedTimeUpdater show the new value.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;

import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {
    final TextChatFragment2 fragment;

    ElapsedTimeTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        // The count keeps advancing while detached, so no ticks are lost.
        if (fragment.getActivity() == null) {
            fragment.countdownValue = fragment.countdownValue + 1L;
        } else {
            fragment.countdownValue = fragment.countdownValue + 1L;

            // Timer ticks run off the UI thread, so the view update is posted to it.
            Activity hostActivity = fragment.getActivity();
            hostActivity.runOnUiThread(new ElapsedTimeUpdater(this));
        }
    }
}
