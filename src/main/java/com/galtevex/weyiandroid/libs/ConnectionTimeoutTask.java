/*
 * Timer task that disconnects the call through the connection each time it runs.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class ConnectionTimeoutTask extends TimerTask {
    final WeyiConnection connection;

    ConnectionTimeoutTask(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.disconnectCall();
    }

}
