/*
 * Listener that ClientInitHandler attaches to each new conversations client. When listening
 * starts, it invites the one account held in userKey with the local media and passes the outcome
 * to InviteConversationCallback. It logs when listening stops, fails the call if listening cannot
 * start, and ignores incoming invites.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

import java.util.HashSet;
import java.util.Set;

class InviteClientListener implements TwilioConversationsClient.Listener {
    /**
     * Kept so that InviteConversationCallback can reach the connection through
     * initListener.connection.
     */
    final ClientInitHandler initListener;

    InviteClientListener(ClientInitHandler connectionHandler) {
        this.initListener = connectionHandler;
    }

    @Override
    public void onStartListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
        Log.i(initListener.connection.logTag, "Start Listening for incoming...");
        if (initListener.connection.userKey != null) {
            Set<String> invitees = new HashSet<String>();
            invitees.add(initListener.connection.userKey);
            initListener.connection.outgoingInvite = twilioConversationsClient.inviteToConversation(invitees, initListener.connection.localMedia, new InviteConversationCallback(this));
            // Clearing the key makes the invite one-shot: if listening starts again, no second
            // invite is sent until userKey is set anew, e.g. by GetCallEngineAccountsCallback.
            initListener.connection.userKey = null;
        }
    }

    @Override
    public void onStopListeningForInvites(TwilioConversationsClient twilioConversationsClient) {
        Log.i(initListener.connection.logTag, "Stop listening...");
    }

    @Override
    public void onFailedToStartListening(TwilioConversationsClient twilioConversationsClient, TwilioConversationsException e) {
        Log.i(initListener.connection.logTag, "Fail to listen" + e.getMessage());
        initListener.connection.failCall();
    }

    @Override
    public void onIncomingInvite(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite) {
    }

    @Override
    public void onIncomingInviteCancelled(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite) {
    }
}
