/*
 * Receives the result of the invite sent by InviteClientListener and reaches the connection
 * through two hops, inviteListener.initListener.connection. On success the conversation becomes
 * current, the state becomes Connected and the start time is set to now. On an error the call is
 * reported disconnected, torn down and failed, in that order.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationCallback;
import com.twilio.conversations.TwilioConversationsException;

class InviteConversationCallback implements ConversationCallback {
    private final InviteClientListener inviteListener;

    InviteConversationCallback(InviteClientListener listener) {
        this.inviteListener = listener;
    }

    @Override
    public void onConversation(Conversation conversation, TwilioConversationsException e) {
        if (e == null) {
            Log.i(inviteListener.initListener.connection.logTag, "Connected");
            inviteListener.initListener.connection.state = CallState.Connected;
            // Read by ConversationEventListener when the conversation ends to compute
            // durationSeconds.
            inviteListener.initListener.connection.videoStartTime = System.currentTimeMillis();
            inviteListener.initListener.connection.conversation = conversation;
            inviteListener.initListener.connection.conversation.setConversationListener(inviteListener.initListener.connection.createConversationListener());
        } else {
            inviteListener.initListener.connection.callDisconnected(false);
            Log.e(inviteListener.initListener.connection.logTag, e.getMessage());
            inviteListener.initListener.connection.disconnectCall();
            inviteListener.initListener.connection.failCall();
        }
    }
}
