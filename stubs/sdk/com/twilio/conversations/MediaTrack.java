// Stand-in for the video call SDK's media track base type.
package com.twilio.conversations;

public class MediaTrack {
}
