/*
 * Logs camera capturer errors under the connection's log tag at error level, and does not fail or
 * end the call.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.CapturerErrorListener;
import com.twilio.conversations.CapturerException;

class CameraErrorLogger implements CapturerErrorListener {
    private final WeyiConnection connection;

    CameraErrorLogger(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onError(CapturerException e) {
        Log.e(connection.logTag, "Camera capturer error:" + e.getMessage());
    }
}
