// Stand-in for the analytics SDK's tracker under its obfuscated name: hits go to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class p {
    String screenName;

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Log.i("Analytics", screenName + " " + hit);
    }
}
