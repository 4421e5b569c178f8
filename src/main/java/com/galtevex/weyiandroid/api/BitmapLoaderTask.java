/*
 * Downloads one image from a URL on a background thread and hands the decoded bitmap to a listener
 * on the UI thread. The constructor installs a crash handler and stores the URL. onPreExecute
 * reports status 0, and doInBackground fills the bitmap field through downloadBitmap.
 * onPostExecute then passes the bitmap on through handleResult with status 100. Download failures
 * are written to the file log and sent to analytics, and the listener then receives null.
 */
package com.galtevex.weyiandroid.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.listeners.BitmapListener;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoaderTask extends AsyncTask<String, Integer, Integer> {
    private Context context;
    private BitmapListener listener;
    private URL url;
    /**
     * Written by doInBackground on the worker thread and read by handleResult on the UI thread
     * after the task ends; stays null when the download or the decode fails.
     */
    private Bitmap bitmap;
    private Tracker tracker;

    private boolean retry;
    private boolean online;

    // ms
    private static int CONNECT_TIMEOUT_MS = 60000;
    /**
     * Connecting may take up to 60 seconds and each blocking read up to 45 seconds; a timeout
     * raises a SocketTimeoutException, which downloadBitmap catches as an IOException.
     */
    private static int READ_TIMEOUT_MS = 45000;

    public BitmapLoaderTask(Context httpContext, BitmapListener httpListener, URL httpUrl, boolean httpRetry) {
        // The application context must be an AnalyticsApplication, otherwise this cast throws and
        // the task cannot be built.
        tracker = ((AnalyticsApplication) httpContext.getApplicationContext()).getTracker();
        // Replaces the process-wide default handler with a CrashReporter that wraps the current
        // one, unless a CrashReporter is already installed.
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), httpContext.getApplicationContext()));
        }

        this.context = httpContext;
        this.listener = httpListener;
        this.url = httpUrl;
        this.retry = httpRetry;

        if(AppConfig.isDebugBuild(httpContext)) {
            this.online = true;
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the listener sees status 0 before any
        // network work starts.
        listener.onStatus(0);   // started....
    }

    protected Integer doInBackground(String... params) {
        // convert to bitm...
        if(retry) {
            bitmap = downloadBitmap(url);
        } else {
            bitmap = downloadBitmap(url);
        }

        // The bitmap travels through the field, not the return value, so handleResult always
        // receives null as its result.
        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    /**
     * Reports status 100 before delivering the bitmap, so a listener sees that status even when
     * the bitmap is null; with no listener nothing is delivered.
     */
    protected void handleResult(Integer result) {
        if(listener != null) {
            listener.onStatus(100);
            listener.onBitmapReceived(bitmap);
        }
        super.onPostExecute(result);
    }

    private Bitmap downloadBitmap(URL url) {
        // Initialize an HttpUrlConnection...
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // For error responses getInputStream throws, so those end in the catch below with a
            // null bitmap.
            InputStream in = urlConnection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not a decodable image; the inner
                // finally closes the stream whether decoding succeeds or not.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            logError(e, null, false, false);
        } finally {
            // urlConnection stays null only if openConnection itself failed, hence the check
            // before disconnecting.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    // ErrorHandling
    private void logError(Exception exc, String msg, boolean fatal, boolean verbose) {
        // A message counts only when it is not null, empty or a single space. Non-fatal calls
        // append it, while fatal calls append the exception's own message and then the message
        // after "(CONT): ". Without a usable message, only the exception's message is logged.
        if(msg != null && !msg.equalsIgnoreCase("") && !msg.equalsIgnoreCase(" ")) {
            if(!fatal) {
                // Then we are providing the error message....
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), exc) + ": " + msg,
                        'e', "Weyi-WeyiRetrievBitm", true);
            } else {
                // Giving more info about the script.....
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), exc) + ": " +
                        exc.getMessage() + "\n(CONT): " + msg,
                        'e', "Weyi-WeyiRetrievBitm", true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), exc) + ": " + exc.getMessage(),
                    'e', "Weyi-WeyiRetrievBitm", true);
        }
        // The hit's description holds only the formatted error, not the message, and its fatal
        // flag comes from the verbose argument; fatal only picks the log text.
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.formatError(Thread.currentThread().getName(), exc)).setFatal(verbose).build());
    }
}
