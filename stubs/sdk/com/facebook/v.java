// Stand-in for the Facebook SDK start-up (obfuscated name): the stand-in has nothing to set up.
package com.facebook;

import android.content.Context;

public final class v {
    public static void a(Context context) {
    }
}
