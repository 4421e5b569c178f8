// Stand-in for the video call SDK's camera error callback.
package com.twilio.conversations;

public interface CapturerErrorListener {
    void onError(CapturerException e);
}
