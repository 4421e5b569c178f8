/*
 * Timer task that asks the connection to check the video engine on each tick of the start-call
 * poll.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class StartCallTask extends TimerTask {
final StartCallListener parent;

StartCallTask(StartCallListener parent) {
this.parent = parent;
}

@Override
public void run() {
parent.connection.checkVideoEngine();
}
}
