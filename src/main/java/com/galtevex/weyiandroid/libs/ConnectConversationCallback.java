/*
 * Completes an outgoing conversation attempt. On success it marks the connection Connected, stamps
 * videoStartTime for the call record built when the conversation ends, and attaches the
 * conversation listener. On failure it reports a disconnect, tears the call down and fails it.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationCallback;
import com.twilio.conversations.TwilioConversationsException;

class ConnectConversationCallback implements ConversationCallback {
    private final WeyiConnection connection;

    ConnectConversationCallback(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConversation(Conversation conversation, TwilioConversationsException e) {
        if (e == null) {
            connection.state = CallState.Connected;
            connection.videoStartTime = System.currentTimeMillis();
            Log.i(connection.logTag, "Start time,startCalltime:" + String.valueOf(connection.videoStartTime));
            connection.conversation = conversation;
            // The listener is attached only after the conversation is stored, so its events find
            // connection.conversation already set.
            connection.conversation.setConversationListener(connection.createConversationListener());
        } else {
            connection.callDisconnected(false);
            Log.e(connection.logTag, e.getMessage());
            connection.disconnectCall();
            connection.failCall();
        }
    }
}
