// Stand-in for the video call SDK's AudioOutput values that the app names.
package com.twilio.conversations;

public enum AudioOutput { SPEAKERPHONE, HEADSET }
