// Stand-in for the voice/video SDK's internal logger: writes to android.util.Log under the class's name.
package com.twilio.common.internal;

import android.util.Log;

public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
