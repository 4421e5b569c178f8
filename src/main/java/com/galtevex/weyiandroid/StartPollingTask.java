/*
 * Creates a new poll Timer for the fragment and schedules PollTimerTask at once, then every 3000
 * ms at a fixed rate.
 */
package com.galtevex.weyiandroid;

import java.util.Timer;

class StartPollingTask implements Runnable {
    final DptTextListFragment fragment;

    StartPollingTask(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void run() {
        fragment.pollTimer = new Timer();
        fragment.pollTimer.scheduleAtFixedRate(new PollTimerTask(this),0,3000);
    }
}
