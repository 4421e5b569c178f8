// Stand-in for the video call SDK's VideoScaleType values that the app names.
package com.twilio.conversations;

public enum VideoScaleType { ASPECT_FIT }
