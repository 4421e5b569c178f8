// Stand-in for the voice call SDK's connection (plain stand-in for a call service): it goes
// PENDING -> CONNECTING -> CONNECTED at once and reports each step, and disconnect reports
// DISCONNECTED, all on the main thread as the SDK does.
package com.twilio.client;

import android.os.Handler;
import android.os.Looper;

import com.twilio.common.internal.NativeObject;

public class Connection extends NativeObject {
    private final b listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private a_2 state = a_2.PENDING;
    private boolean muted;

    Connection(b listener) {
        this.listener = listener;
        main.post(new Runnable() {
            public void run() {
                if (state != a_2.PENDING) return;
                state = a_2.CONNECTING;
                if (Connection.this.listener != null) Connection.this.listener.a(Connection.this);
                state = a_2.CONNECTED;
                if (Connection.this.listener != null) Connection.this.listener.b(Connection.this);
            }
        });
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void disconnect() {
        if (state == a_2.DISCONNECTED) return;
        state = a_2.DISCONNECTED;
        main.post(new Runnable() {
            public void run() {
                if (listener != null) listener.c(Connection.this);
            }
        });
    }

    @Override
    public void dispose() {
        disconnect();
        isDisposed = true;
    }
}
