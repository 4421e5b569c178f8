// Stand-in for the video call SDK's local camera track; it can be switched off and on.
package com.twilio.conversations;

public class LocalVideoTrack extends VideoTrack {
    private final CameraCapturer capturer;
    private boolean enabled = true;

    public LocalVideoTrack(CameraCapturer capturer) {
        this.capturer = capturer;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }
}
