// Stand-in for the Weibo SDK's share interface (obfuscated name): c registers, a sends.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;

public interface d {
    boolean c();

    boolean a(Activity activity, f request);

    boolean a(Activity activity, e request);

    boolean isAppInstalled();

    int getAppSupportApi();
}
