/*
 * Runs 500 ms after SessionInitHandler marks the session started and, if a listener is set, tells
 * it onSessionStarted.
 */
package com.galtevex.weyiandroid.libs;

class SessionPollTask implements Runnable {

    final SessionInitHandler owner;

    SessionPollTask(SessionInitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.session.listener != null) owner.session.listener.onSessionStarted();
    }
}
