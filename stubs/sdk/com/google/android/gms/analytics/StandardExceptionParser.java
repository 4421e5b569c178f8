// Stand-in for the analytics SDK's standard exception parser: describes a
// throwable by its class, message and the place it was thrown.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        String where = trace.length > 0 ? " (@" + trace[0] + ")" : "";
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + where + " {" + threadName + "}";
    }
}
