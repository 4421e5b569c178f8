/*
 * Timer task that asks the connection to check the video engine on each tick of the call-again
 * poll.
 */
package com.galtevex.weyiandroid.libs;

import java.util.TimerTask;

class CallAgainTask extends TimerTask {
final CallAgainListener parent;

CallAgainTask(CallAgainListener parent) {
this.parent = parent;
}

@Override
public void run() {
parent.connection.checkVideoEngine();
}
}
