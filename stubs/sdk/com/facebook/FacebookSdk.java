// Stand-in for the Facebook SDK start-up (sign-in service).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        v.a(context);
    }
}
