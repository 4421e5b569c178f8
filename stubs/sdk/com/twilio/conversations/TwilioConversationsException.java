// Stand-in for the video call SDK's error type.
package com.twilio.conversations;

public class TwilioConversationsException extends Exception {
    public TwilioConversationsException(String message) {
        super(message);
    }
}
