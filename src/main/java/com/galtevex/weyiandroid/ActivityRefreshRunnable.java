/*
 * Runs on the UI thread for ActivityMessageHandler and calls onNewMessage on the fragment that
 * handler holds.
 */
package com.galtevex.weyiandroid;

class ActivityRefreshRunnable implements Runnable {
    final ActivityMessageHandler handler;

    ActivityRefreshRunnable(ActivityMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.owner.onNewMessage();
    }
}
