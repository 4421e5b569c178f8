/*
 * Drives video client start-up in two steps. onReady connects the access manager held by
 * twilioSetup. onConnected then copies that access manager to the connection and builds a new
 * conversations client, which listens for invites through an InviteClientListener that refers back
 * to this handler. Any error fails the call.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

class ClientInitHandler implements VideoClientListener {
    final WeyiConnection connection;

    ClientInitHandler(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReady() {
        Log.i(connection.logTag, "client initialize...");
        connection.twilioSetup.connectAccessManager();
    }

    @Override
    public void onConnected() {
        Log.i(connection.logTag, "Access manager initialized...");
        connection.accessManager = connection.twilioSetup.accessManager;
        if (connection.conversationsClient != null) {
            connection.conversationsClient.setListener(null);
            connection.conversationsClient = null;
        }
        connection.conversationsClient = connection.twilioSetup.createConversationsClient(new InviteClientListener(this));
        connection.conversationsClient.listen();
    }

    @Override
    public void onError(String error) {
        connection.failCall();
    }
}
