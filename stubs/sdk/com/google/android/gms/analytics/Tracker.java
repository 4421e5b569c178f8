// Stand-in for the analytics SDK's Tracker (plain names): the obfuscated tracker p under its kept name.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker extends p {
    public void setScreenName(String screenName) {
        a(screenName);
    }

    public void send(Map<String, String> hit) {
        a(hit);
    }
}
