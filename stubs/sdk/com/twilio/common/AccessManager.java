// Stand-in for the video SDK's access manager: holds the access token the service issued; it is
// expired while it holds none. The first token and each update are reported to its listener on the
// main thread.
package com.twilio.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AccessManager {
    public interface Listener {
        void onTokenExpired(AccessManager accessManager);

        void onTokenUpdated(AccessManager accessManager);

        void onError(AccessManager accessManager, String message);
    }

    private String token;
    private final Listener listener;

    private AccessManager(Listener listener) {
        this.listener = listener;
    }

    public static AccessManager create(Context context, String token, Listener listener) {
        AccessManager manager = new AccessManager(listener);
        manager.updateToken(token);
        return manager;
    }

    public boolean isExpired() {
        return token == null || token.isEmpty();
    }

    public void updateToken(String newToken) {
        token = newToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onTokenUpdated(AccessManager.this);
            }
        });
    }
}
