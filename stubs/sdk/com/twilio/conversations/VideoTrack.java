// Stand-in for the video call SDK's video track: renderers added to it are started at once
// (plain stand-in for a camera picture).
package com.twilio.conversations;

public class VideoTrack extends MediaTrack {
    public void addRenderer(VideoRenderer renderer) {
        renderer.onAttached();
    }
}
