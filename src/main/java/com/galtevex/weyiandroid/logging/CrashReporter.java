package com.galtevex.weyiandroid.logging;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Catches uncaught exceptions, writes them to the log file and
 * reports them to Google Analytics.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private com.google.android.gms.analytics.ExceptionParser exceptionReporter;
    private final Tracker tracker;
    private final Context appContext;

    /***
     * Creates a new CrashReporter
     * @param tracker Tracker for Google Analytics
     * @param defaultHandler Original uncaught exception handler
     * @param context Context
     */
    public CrashReporter(Tracker tracker, Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        if(tracker==null) throw new NullPointerException("tracker cannot be null");
        if(context==null) throw new NullPointerException("context cannot be null");

        // A reporter already in place is not wrapped again, so one crash is reported once.
        this.defaultHandler = defaultHandler instanceof CrashReporter
                ? ((CrashReporter) defaultHandler).defaultHandler : defaultHandler;
        this.tracker = tracker;
        this.exceptionReporter = new StandardExceptionParser(context, new ArrayList());
        this.appContext=context.getApplicationContext();
    }

    /***
     * Captures and processes the uncaught exception
     * and sends it to Google Analytics
     */
    public void uncaughtException(Thread t, Throwable e) {

        String threadClassName = "--";
        if (t!=null) threadClassName = t.getClass().getSimpleName();

        String report = "UncaughtException";
        String fullreport = "Unknown";
        if (exceptionReporter != null) {
            String threadName = null; //thread name passed to the exception parser
            if (t != null) threadName = t.getName();
            report = exceptionReporter.getDescription(threadName, e);

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            fullreport = errors.toString();
        }

        e.printStackTrace();
        FileLogger.getInstance().log("Reporting uncaught exception(" + threadClassName + "): " + report + " : " + fullreport, 'e', "Vantro-ExceptionHandlr", true);

        //send the exception report to google analytics
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(report)
                .setFatal(true).build());

        // Hand the exception on to the handler that was in place before this one.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }

}
