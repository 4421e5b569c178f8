// Stand-in for the video call SDK's camera error type.
package com.twilio.conversations;

public class CapturerException extends Exception {
    public CapturerException(String message) {
        super(message);
    }
}
