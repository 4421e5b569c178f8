// Stand-in for the video call SDK's callback that hands over a started conversation (or the error).
package com.twilio.conversations;

public interface ConversationCallback {
    void onConversation(Conversation conversation, TwilioConversationsException e);
}
