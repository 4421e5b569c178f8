// Stand-in for the video call SDK's incoming invite (the stand-in service never invites the app).
package com.twilio.conversations;

public class IncomingInvite {
}
