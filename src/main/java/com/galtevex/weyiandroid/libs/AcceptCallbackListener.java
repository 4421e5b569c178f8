/*
 * Drives the video client created after a provider accept succeeds. On ready it connects the
 * access manager. On connect it swaps in a new listening conversations client, reports the
 * selected provider, marks the call Confirmed and starts a repeating confirm ping, all on the
 * parent's connection.
 */
package com.galtevex.weyiandroid.libs;

import java.util.Timer;

class AcceptCallbackListener implements VideoClientListener {
    final AcceptProviderListener parent;

    AcceptCallbackListener(AcceptProviderListener parent) {
        this.parent = parent;
    }

    @Override
    public void onReady() {
        parent.connection.twilioSetup.connectAccessManager();
    }

    @Override
    public void onConnected() {
        // The access manager is copied only here, after the video client has connected it.
        parent.connection.accessManager = parent.connection.twilioSetup.accessManager;
        // Any earlier conversations client is detached and dropped first, so its listener stops
        // receiving events.
        if (parent.connection.conversationsClient != null) {
            parent.connection.conversationsClient.setListener(null);
            parent.connection.conversationsClient = null;
        }

        parent.connection.conversationsClient = parent.connection.twilioSetup.createConversationsClient(parent.connection.conversationsListener);
        parent.connection.conversationsClient.listen();
        parent.connection.eventListener.onProviderSelected(parent.provider);
        parent.connection.state = CallState.Confirmed;
        // Cancelling the old timer keeps a single schedule: ConfirmTimerTask pings after 1 s and
        // then every 1.5 s.
        if (parent.connection.hangupTimer != null) {
            parent.connection.hangupTimer.cancel();
        }
        parent.connection.hangupTimer = null;
        parent.connection.hangupTimer = new Timer();
        parent.connection.hangupTimer.schedule(new ConfirmTimerTask(this), 1000L, 1500L);
    }

    @Override
    public void onError(final String errorMsg) {
        parent.connection.eventListener.onAcceptFailed();
    }
}
