/*
 * Runs checkCallEngine on the Timer's background thread each time StartCallCallback's three-second
 * schedule fires.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class StartCallTimerTask extends TimerTask {
    private final StartCallCallback callback;

    StartCallTimerTask(StartCallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.connection.checkCallEngine();
    }
}
