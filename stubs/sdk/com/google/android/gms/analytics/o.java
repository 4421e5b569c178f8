// Stand-in for the analytics SDK's standard exception parser under its obfuscated name: describes a
// throwable by its class, message and the place it was thrown.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class o implements g {
    public o(Context context, Collection<String> additionalPackages) {
    }

    public String a(String threadName, Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        String where = trace.length > 0 ? " (@" + trace[0] + ")" : "";
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + where + " {" + threadName + "}";
    }
}
