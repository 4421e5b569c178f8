// Stand-in for the video call SDK's audio track.
package com.twilio.conversations;

public class AudioTrack extends MediaTrack {
}
