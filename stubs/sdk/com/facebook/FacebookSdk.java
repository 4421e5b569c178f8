// Stand-in for the Facebook SDK start-up (sign-in service): the stand-in has nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
