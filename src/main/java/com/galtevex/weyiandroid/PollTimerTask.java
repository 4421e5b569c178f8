/*
 * Runs one poll tick on the fragment's Timer thread every 3000 ms. While canRefresh is true, it
 * fetches the list and stops the activity's call timer; once canRefresh is false, it hands over to
 * the call timer and stops polling.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
    final StartPollingTask task;

    PollTimerTask(StartPollingTask startPollingTask) {
        this.task = startPollingTask;
    }

    @Override
    public void run() {
        if(this.task.fragment.canRefresh) { // Can we refresh?
            this.task.fragment.loader.fetchList();
            if(this.task.fragment.mainActivity.callTimer != null) {
                this.task.fragment.mainActivity.callTimer.purge();
                this.task.fragment.mainActivity.callTimer.cancel();
                this.task.fragment.mainActivity.callTimer = null;
            }
        } else {
            if(this.task.fragment.mainActivity.callTimer == null) {
                this.task.fragment.mainActivity.startCallTimer();
            }

            // Cancelling pollTimer here ends polling until startPolling creates a new Timer, for
            // example from onResume.
            if(this.task.fragment.pollTimer != null) {
                this.task.fragment.pollTimer.purge();
                this.task.fragment.pollTimer.cancel();
                this.task.fragment.pollTimer = null;
            }
        }
    }
}
