/*
 * Timer task that calls the connection's ping on each tick of the schedule AcceptCallbackListener
 * starts.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class ConfirmTimerTask extends TimerTask {
final AcceptCallbackListener parent;

ConfirmTimerTask(AcceptCallbackListener parent) {
this.parent = parent;
}

@Override
public void run() {
parent.parent.connection.ping();
}
}
