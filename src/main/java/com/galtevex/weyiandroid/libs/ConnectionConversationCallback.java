/*
 * Receives the result of the invite sent by ConnectionClientListener and reaches the connection
 * through that listener's field. Success stores the conversation, sets Connected with a start time
 * and attaches the conversation listener. An error reports callDisconnected(false), disconnects
 * and fails the call.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationCallback;
import com.twilio.conversations.TwilioConversationsException;

class ConnectionConversationCallback implements ConversationCallback {
    private final ConnectionClientListener clientListener;

    ConnectionConversationCallback(ConnectionClientListener listener) {
        this.clientListener = listener;
    }

    @Override
    public void onConversation(Conversation conversation, TwilioConversationsException e) {
        if (e == null) {
            Log.i(clientListener.connection.logTag, "Connected");
            clientListener.connection.state = CallState.Connected;
            // ConversationEventListener later subtracts this start time from the end time to get
            // the call's duration.
            clientListener.connection.videoStartTime = System.currentTimeMillis();
            clientListener.connection.conversation = conversation;
            conversation.setConversationListener(clientListener.connection.createConversationListener());
        } else {
            clientListener.connection.callDisconnected(false);
            Log.e(clientListener.connection.logTag, e.getMessage());
            clientListener.connection.disconnectCall();
            clientListener.connection.failCall();
        }
    }
}
