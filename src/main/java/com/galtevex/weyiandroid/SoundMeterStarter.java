/*
 * Starts a Timer that runs SoundMeterTask2 at once and then every 167 ms, storing the timer and
 * task on the owner as retryTimer and retryTimerTask.
 */
package com.galtevex.weyiandroid;

import java.util.Timer;

class SoundMeterStarter implements Runnable {
    final TextChatDialogFragment owner;

    SoundMeterStarter(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.retryTimer = new Timer();
        owner.retryTimer.scheduleAtFixedRate(owner.retryTimerTask = new SoundMeterTask2(this), 0L, 167L);
    }
}
