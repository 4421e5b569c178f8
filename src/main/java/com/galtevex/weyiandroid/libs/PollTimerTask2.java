/*
 * Timer task that calls requestProviders on the connection each time it fires, on the Timer's
 * background thread.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class PollTimerTask2 extends TimerTask {
    private final WeyiConnection connection;

    PollTimerTask2(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.requestProviders();
    }
}
