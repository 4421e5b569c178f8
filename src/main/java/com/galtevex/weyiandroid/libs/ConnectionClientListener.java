/*
 * Listens on a conversations client. Once listening starts, it sends one invite to the account in
 * connection.userKey using the local media and hands the outcome to
 * ConnectionConversationCallback. A failure to start listening fails the call, and incoming
 * invites and their cancellation are ignored.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

import java.util.HashSet;
import java.util.Set;

class ConnectionClientListener implements TwilioConversationsClient.Listener {
    final WeyiConnection connection;

    ConnectionClientListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onStartListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
        Log.i(connection.logTag, "Start Listening for incoming...");
        // With no userKey nothing is sent. The key is cleared after inviting, so a later start of
        // listening does not invite the same account again.
        if (connection.userKey != null) {
            // A one-element set, e.g. {key}, because inviteToConversation takes a set of invitees.
            Set<String> invitees = new HashSet<String>();
            invitees.add(connection.userKey);
            connection.outgoingInvite = twilioConversationsClient.inviteToConversation(invitees, connection.localMedia, new ConnectionConversationCallback(this));
            connection.userKey = null;
        }
    }

    @Override
    public void onStopListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
    }

    @Override
    public void onFailedToStartListening(TwilioConversationsClient twilioConversationsClient, TwilioConversationsException e) {
        connection.failCall();
    }

    @Override
    public void onIncomingInvite(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite) {
    }

    @Override
    public void onIncomingInviteCancelled(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite) {
    }
}
