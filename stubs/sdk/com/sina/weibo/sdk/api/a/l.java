// Stand-in for the Weibo SDK's share factory (obfuscated name): the Weibo app is not installed here.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;

public class l {
    public static d a(Activity activity, String appKey) {
        return new d() {
            public boolean c() {
                return false;
            }

            public boolean a(Activity a, f request) {
                return false;
            }

            public boolean a(Activity a, e request) {
                return false;
            }

            public boolean isAppInstalled() {
                return false;
            }

            public int getAppSupportApi() {
                return -1;
            }
        };
    }
}
