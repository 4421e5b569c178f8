/*
 * Timer task whose every run calls flushBlock on the object held as owner by its parent listener.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {


    final SessionInitListener2 owner;

    PollTimerTask(SessionInitListener2 parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        owner.owner.flushBlock();
    }
}
