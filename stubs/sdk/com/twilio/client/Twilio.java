// Stand-in for the voice call SDK's entry point (plain stand-in for a call service): initialising
// always succeeds and a device is made from any non-empty capability token.
package com.twilio.client;

import android.content.Context;

public final class Twilio {
    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    private Twilio() {}

    public static void initialize(Context context, InitListener listener) {
        listener.onInitialized();
    }

    /** The listener argument is not used by this stand-in (the app passes null). */
    public static Device createDevice(String capabilityToken, Object listener) {
        return new Device(capabilityToken);
    }
}
