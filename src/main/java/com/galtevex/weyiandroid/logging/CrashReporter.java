package com.galtevex.weyiandroid.logging;

import android.content.Context;

import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.o;
import com.google.android.gms.analytics.p;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Catches uncaught exceptions, writes them to the log file and
 * reports them to Google Analytics.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private com.google.android.gms.analytics.g exceptionReporter;
    private final p tracker;
    private final Context appContext;

    /***
     * Creates a new CrashReporter
     * @param tracker Tracker for Google Analytics
     * @param defaultHandler Original uncaught exception handler
     * @param context Context
     */
    public CrashReporter(p tracker, Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        if(tracker==null) throw new NullPointerException("tracker cannot be null");
        if(context==null) throw new NullPointerException("context cannot be null");

        // A reporter already in place is not wrapped again, so one crash is reported once.
        this.defaultHandler = defaultHandler instanceof CrashReporter
                ? ((CrashReporter) defaultHandler).defaultHandler : defaultHandler;
        this.tracker = tracker;
        this.exceptionReporter = new o(context, new ArrayList());
        this.appContext=context.getApplicationContext();
    }

    /***
     * Captures and processes the uncaught exception
     * and sends it to Google Analytics
     */
    public void uncaughtException(Thread t, Throwable e) {

        String orthread = "--";
        if (t!=null) orthread = t.getClass().getSimpleName();

        String report = "UncaughtException";
        String fullreport = "Unknown";
        if (exceptionReporter != null) {
            String descriptor = null; //thread name passed to the exception parser
            if (t != null) descriptor = t.getName();
            report = exceptionReporter.a(descriptor, e);

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            fullreport = errors.toString();
        }

        e.printStackTrace();
        FileLogger.getInstance().log("Reporting uncaught exception(" + orthread + "): " + report + " : " + fullreport, 'e', "Vantro-ExceptionHandlr", true);

        //send the exception report to google analytics
        tracker.a(new k()
                .a(report)
                .a(true).a());

        // Hand the exception on to the handler that was in place before this one.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }

}
