// Stand-in for the Facebook login manager (obfuscated name).
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookException;
import com.facebook.k;
import com.facebook.n;
import com.facebook.p;

import java.util.Collection;

public class r extends LoginManager {
    public static r a() {
        return (r) getInstance();
    }

    public void a(k manager, final n target) {
        registerCallback(null, new com.facebook.FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult result) {
                target.a(result);
            }

            public void onCancel() {
                target.a();
            }

            public void onError(FacebookException error) {
                target.a(new p(error.getMessage()));
            }
        });
    }

    public void a(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }
}
