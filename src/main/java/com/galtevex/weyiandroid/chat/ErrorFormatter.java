package com.galtevex.weyiandroid.chat;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into the short texts written to the file log and sent to analytics.
 */
public final class ErrorFormatter {
    private ErrorFormatter() {}

    /** "ExceptionClass (@Class:method:line) {threadName}", from the innermost cause's first frame. */
    public static String format(String threadName, Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        StackTraceElement[] trace = root.getStackTrace();
        String where = trace.length == 0 ? "" : " (@" + frame(trace[0]) + ")";
        return root.getClass().getSimpleName() + where + " {" + threadName + "}";
    }

    public static String formatError(String threadName, Throwable t) {
        return format(threadName, t);
    }

    /** The whole stack trace, headed by the thread name. */
    public static String formatStackTrace(String threadName, Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return "{" + threadName + "} " + out.toString().trim();
    }

    /** "Class:method:line " of the method that calls callerInfo. */
    public static String callerInfo() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length < 2 ? "" : frame(trace[1]) + " ";
    }

    private static String frame(StackTraceElement e) {
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + ":" + e.getMethodName() + ":" + e.getLineNumber();
    }
}
