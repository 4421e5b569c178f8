// Stand-in for the analytics SDK's exception parser interface under its obfuscated name.
package com.google.android.gms.analytics;

public interface g {
    String a(String threadName, Throwable throwable);
}
