/*
 * Timer task that, on each tick, posts a PulseRunnable to the UI thread; it skips the tick when
 * the fragment has no activity.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;

import java.util.TimerTask;

class PulseTimerTask extends TimerTask {
    final TextChatFragment2 fragment;

    PulseTimerTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new PulseRunnable(this));
        }
    }
}
