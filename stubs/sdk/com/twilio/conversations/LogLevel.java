// Stand-in for the video call SDK's LogLevel values that the app names.
package com.twilio.conversations;

public enum LogLevel { DEBUG }
