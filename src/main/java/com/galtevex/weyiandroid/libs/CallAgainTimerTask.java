/*
 * Runs checkCallEngine on the Timer's background thread each time CallAgainCallback's three-second
 * schedule fires.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class CallAgainTimerTask extends TimerTask {
    private final CallAgainCallback callback;

    CallAgainTimerTask(CallAgainCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.connection.checkCallEngine();
    }
}
