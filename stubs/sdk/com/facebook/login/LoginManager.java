// Stand-in for the Facebook login manager (sign-in service). There is no Facebook app here: a
// sign-in succeeds only for the stand-in account the host names (system property fb.email),
// otherwise it is reported as cancelled. The answer comes on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String account = System.getProperty("fb.email");
        final HashSet<String> granted = new HashSet<String>(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (account == null) {
                target.onCancel();
            } else {
                target.onSuccess(new LoginResult(new AccessToken("stand-in:" + account), granted));
            }
        });
    }
}
