// Stand-in for the Facebook app events logger (obfuscated name): activate/deactivate the app;
// the stand-in records no events.
package com.facebook.a;

import android.app.Activity;

public final class a_2 {
    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
