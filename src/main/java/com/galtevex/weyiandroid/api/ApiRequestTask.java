/*
 * Runs one HTTPS request to the API on an AsyncTask worker thread and hands the status code and
 * body back to a ResponseListener on the UI thread. The constructor fixes the method, path and
 * listener. Optional setters attach a JSON object or array body, a one-shot timeout or a cancel
 * flag, and they only take effect if called before the task starts. doInBackground dispatches by
 * method name to one of five do* methods, which share the connection, responseCode and
 * responseBody fields: build the URL, set headers and timeouts, connect, write any body, then read
 * the reply from the input or error stream. Failures are logged, sent as analytics exception hits
 * and passed to onError from the worker thread, while onPostExecute later calls onResponse for the
 * known methods with whatever code and body were recorded.
 */
package com.galtevex.weyiandroid.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one request, since AsyncTask allows execute only once; the fields below
 * carry state from the constructor and setters through the worker thread to onPostExecute.
 */
public class ApiRequestTask extends AsyncTask<String, Integer, Integer> {

    private Context context;
    private Activity activity;
    private AppSettings apiSettings;
    private ResponseListener responseListener;
    private URL url;
    private JSONObject jsonBody = new JSONObject();
    private JSONArray jsonArrayBody = new JSONArray();
    private String method;
    private String path;
    /**
     * Filled on the worker thread by runRequest; left null when the run is cancelled, the method
     * is unknown, the status is 0, or an exception is thrown before readResponse returns.
     */
    private String responseBody;
    private Tracker tracker;
    /**
     * Last status read by getResponseCode; stays at its default of 0 when a request fails before a
     * code arrives, and deliverResult passes it on unchanged.
     */
    private int responseCode;
    private Boolean hasJsonBody = false;
    private Boolean hasJsonArrayBody = false;

    /**
     * Shared by every do* method, both configure methods and the write helpers; each do* method
     * opens it and disconnects it in its finally block.
     */
    private HttpsURLConnection connection;
    // Default timeouts for the HttpsURLConnection, in milliseconds
    static private int CONNECT_TIMEOUT_MS = 60000;
    static private int READ_TIMEOUT_MS = 45000;

    /**
     * Set only through setTimeouts and read only while useDefaultTimeouts is false;
     * connectTimeoutBase gets 500 ms added when it is applied.
     */
    private int connectTimeoutBase;
    private int readTimeout;

    /**
     * Checked once, at the start of runRequest on the worker thread; setting it after that point
     * has no effect on the running request.
     */
    private boolean cancelled;

    /**
     * One-shot switch: setTimeouts clears it, and configureConnection sets it back after applying
     * the custom values, so the custom timeouts are applied at most once.
     */
    private boolean useDefaultTimeouts = true;
    /**
     * When true, path is the whole URL; when false, it is appended to the base URL from
     * AppSettings. It is auto-unboxed in each do* method, so a null value throws
     * NullPointerException there, which the catch blocks report.
     */
    private Boolean absoluteUrl;
    /**
     * Turned on only for debug builds in the constructor; it gates every FileLogger and Log call
     * except those in reportError, which always log.
     */
    private boolean debugLogging;

    /**
     * Runs on the AsyncTask worker thread, so all network I/O happens here and the onError
     * callbacks arrive on this thread.
     */
    protected Integer doInBackground(String... apiEndpoints) {
        // Execute the request and upload/download data within a separate
        // thread.
        runRequest(apiEndpoints);

        // The result is always null; the outcome travels in the responseCode and responseBody
        // fields instead.
        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
        handleProgress(progress);
    }

    /**
     * Runs on the UI thread after doInBackground returns, but AsyncTask calls onCancelled instead
     * when cancel(true) was called in runRequest.
     */
    protected void onPostExecute(Integer returnCode) {
        // Deliver the response of the Http request to the listener of this
        // class.
        deliverResult(returnCode);
    }

    /**
     * The application context must be an AnalyticsApplication, or the cast throws
     * ClassCastException. The current default uncaught-exception handler is wrapped in a new
     * CrashReporter only when it is not already a CrashReporter.
     */
    public ApiRequestTask(Context c, Activity a, ResponseListener rl, HttpMethod m, String p, Boolean abUrl) {
        // Initialize some basics
        // First set up crash reporting
        AnalyticsApplication application = (AnalyticsApplication) c.getApplicationContext();
        // The tracker is kept for reportError, which sends each reported exception as an analytics
        // hit.
        tracker = application.getTracker();
        // Wrapping only when the current handler is not already a CrashReporter keeps repeated
        // task construction from nesting one CrashReporter inside another; the previous handler is
        // handed to the new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread
                    .getDefaultUncaughtExceptionHandler(), c.getApplicationContext()));
        }
        context = c;
        activity = a;
        // AppSettings supplies the base API URL and the session and trial tokens that are read
        // when the connection is configured.
        apiSettings = new AppSettings(context, activity);
        responseListener = rl;
        // The string must exactly match a case label in runRequest and deliverResult ("POST",
        // "PUT", "GET", "DELETE" or "POSTREGISTRATION"); any other value sends no request and
        // makes no onResponse call.
        method = m.toString();
        path = p;
        absoluteUrl = abUrl;

        // Determine if logging should be on or off
        if (AppConfig.isDebugBuild(c)) {
            // debugLogging is only ever switched on here; in other builds it keeps its default of
            // false.
            debugLogging = true;
        }
    }

    /**
     * Marks the object as the body and clears the array flag, so whichever of the two body setters
     * is called last decides the body. GET never sends it, and an empty object is not written.
     */
    public void setJsonBody(JSONObject b) {
        hasJsonBody = true;
        hasJsonArrayBody = false;
        jsonBody = b;
    }

    /**
     * Mirror of setJsonBody for an array: a later setJsonBody call replaces it, and an array with
     * no elements sends no body.
     */
    public void setJsonArrayBody(JSONArray b) {
        hasJsonBody = false;
        hasJsonArrayBody = true;
        jsonArrayBody = b;
    }

    /**
     * Example: setTimeouts(10000) gives a 10500 ms connect timeout and a 10000 ms read timeout
     * when configureConnection runs; registration requests ignore it and use the 60000/45000 ms
     * defaults.
     */
    public void setTimeouts(int timeout) {
        useDefaultTimeouts = false;
        connectTimeoutBase = timeout;
        readTimeout = timeout;
    }

    /**
     * Takes effect only if called before the worker thread reaches runRequest.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request starts and reports code 0 to the listener;
        // deliverResult later reports 100, and a cancelled run reports 10000.
        responseListener.onResponseCode(0);
    }

    /**
     * Dispatches on the method string: exactly one do* method runs, or none when cancelled or the
     * name is unknown, and its return value becomes responseBody.
     */
    protected Integer runRequest(String... apiEndpoints) {

        if (cancelled) {
            // cancel(true) makes AsyncTask skip onPostExecute, so deliverResult and onResponse
            // never run; the listener learns of the cancellation only through code 10000, sent
            // from this worker thread.
            cancel(true);
            if (responseListener != null) {
                responseListener.onResponseCode(10000);
            }
        } else {
            switch (method) {
                case "POST":
                    responseBody = doPost();
                    break;
                case "PUT":
                    responseBody = doPut();
                    break;
                case "GET":
                    responseBody = doGet();
                    break;
                case "DELETE":
                    responseBody = doDelete();
                    break;
                case "POSTREGISTRATION":
                    responseBody = doRegister();
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    protected void handleProgress(Integer... progress) {
        // We don't support download or upload progress for this task, so this
        // method intentionally left empty.

    }

    /**
     * Runs on the UI thread. After signalling code 100 it maps the method to a number and calls
     * onResponse with the same arguments for each known method. It does this even after a failure
     * reported through onError; then the body is null if the failure came before readResponse, and
     * the code is the last one stored, or 0 if none was.
     */
    protected void deliverResult(Integer returnCode) {
        if (responseListener != null) {
            responseListener.onResponseCode(100);
            if (debugLogging) {
                FileLogger.getInstance().log("ResponseCode: " + responseCode + " and DataReturn: " + responseBody, 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            // Example: "GET" maps to 2, and "POST" keeps the starting value 0; both then reach an
            // identical onResponse call below.
            int httpMethod = 0;
            switch (method) {
                case "POSTREGISTRATION":
                    httpMethod = 4;
                    break;
                case "GET":
                    httpMethod = 2;
                    break;
                case "PUT":
                    httpMethod = 1;
                    break;
                case "POST":
                    break;
                case "DELETE":
                    httpMethod = 3;
                    break;
                default:
                    // -1 marks an unknown method and matches no case below, so the listener gets
                    // code 100 but no onResponse.
                    httpMethod = -1;
                    break;
            }
            switch (httpMethod) {
                case 0:
                    responseListener.onResponse(responseCode, responseBody);
                    break;
                case 1:
                    responseListener.onResponse(responseCode, responseBody);
                    break;
                case 2:
                    responseListener.onResponse(responseCode, responseBody);
                    break;
                case 3:
                    responseListener.onResponse(responseCode, responseBody);
                    break;
                case 4:
                    responseListener.onResponse(responseCode, responseBody);
                    break;
                default:
                    break;
            }
        }
        super.onPostExecute(returnCode);
    }

    /**
     * GET flow: build the URL, open the connection, configure headers and timeouts, connect, read
     * the status and body, then disconnect; no body is written even when one was set.
     */
    private String doGet() {

        String dataReturn = null;

        try {
            // Plain string concatenation with no separator added, so the base URL and path must
            // supply any slash between them.
            if (absoluteUrl) {
                url = new URL(path);
            } else {
                url = new URL(apiSettings.getApiUrl() + path);
            }
            // The cast needs an https URL; an http URL yields a different connection class, and
            // the ClassCastException is caught by the RuntimeException clause below.
            connection = (HttpsURLConnection) url.openConnection();
            if (debugLogging) {
                FileLogger.getInstance().log("(" + method + ")Executing GET API Request, URL syntax: " + connection.getURL(), 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            // Configure the HttpRequest and connect to the server
            configureConnection();
            // Set the type of request
            connection.setRequestMethod("GET");
            // Headers, timeouts and the method must all be set before connect(), because
            // HttpURLConnection refuses such changes once connected.
            connection.setDoOutput(false);
            // Start the connection
            connection.connect();
            // Get response code from connection
            responseCode = connection.getResponseCode();
            // Determine if the connection was a success or fail
            if (responseCode != 0) {
                // Capture the response sent from the server
                dataReturn = readResponse(connection, responseCode);
                // Only a status of 0 skips reading; every other code, including 4xx and 5xx, goes
                // through readResponse, which switches to the error stream from 400 up.
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Code: " + responseCode, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Message: " + connection.getResponseMessage(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Body: " + dataReturn, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
            } else {
                if (debugLogging) {
                    FileLogger.getInstance().log("(FAIL)Response Code: " + responseCode + " unable to connect to server", 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                // Reached only for status 0; the body stays null, and the listener still receives
                // code 0 through onResponse.
                dataReturn = null;
            }

        } catch (MalformedURLException mURLE) {
            // Here onError is called before reportError, the reverse of the other do* methods;
            // both happen on the worker thread, and dataReturn stays null.
            responseListener.onError("MalformedURLException: " + mURLE);
            reportError(mURLE, null, false, false);
        } catch (IOException IOE) {
            responseListener.onError("IOException: " + IOE);
            reportError(IOE, null, false, false);
        } catch (RuntimeException rexc) {
            // Catches unchecked failures such as the ClassCastException from a non-https URL or a
            // NullPointerException from unboxing absoluteUrl; only the message prefix differs from
            // the Exception clause below.
            responseListener.onError("RuntimeException: " + rexc);
            reportError(rexc, null, false, false);
        } catch (Exception exc) {
            responseListener.onError("Exception: " + exc);
            reportError(exc, null, false, false);
        } finally {
            // Disconnect runs on every path, success or failure; its own failure is only reported,
            // so it cannot replace the method's return value.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception exc) {
                reportError(exc, null, false, false);
            }
        }
        return dataReturn;
    }

    /**
     * PUT flow: like doGet, but output is enabled and the chosen JSON body is written after
     * connect() and before the status is read, since getResponseCode completes the request.
     */
    private String doPut() {

        String dataReturn = null;

        try {
            if (absoluteUrl) {
                url = new URL(path);
            } else {
                url = new URL(apiSettings.getApiUrl() + path);
            }
            connection = (HttpsURLConnection) url.openConnection();
            if (debugLogging) {
                FileLogger.getInstance().log("(" + method + ")Executing PUT API Request, URL syntax: " + connection.getURL(), 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            // Configure the HttpRequest and connect to the server
            configureConnection();
            // Set the type of request
            connection.setRequestMethod("PUT");
            // Output must be enabled before getOutputStream can be used in writeJsonBody or
            // writeJsonArrayBody.
            connection.setDoOutput(true);
            connection.connect();
            if (hasJsonBody) {
                if (debugLogging) {
                    FileLogger.getInstance().log("Data length: " + jsonBody.length(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                // An empty object sends no body at all, not the text {}.
                if (jsonBody.length() > 0) {
                    writeJsonBody(connection);
                }
            }
            // The two flags are never true together, because each setter clears the other, so at
            // most one body is written.
            if (hasJsonArrayBody) {
                if (debugLogging) {
                    FileLogger.getInstance().log("Data length: " + jsonArrayBody.length(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (jsonArrayBody.length() > 0) {
                    writeJsonArrayBody(connection);
                }
            }
            // Get response code from connection
            responseCode = connection.getResponseCode();
            // Determine if the connection was a success or fail
            if (responseCode != 0) {
                // Capture the response sent from the server
                dataReturn = readResponse(connection, responseCode);
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Code: " + responseCode, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Message: " + connection.getResponseMessage(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Body: " + dataReturn, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
            } else {
                if (debugLogging) {
                    FileLogger.getInstance().log("(FAIL)Response Code: " + responseCode + " unable to connect to server", 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                dataReturn = null;
            }

        } catch (MalformedURLException mURLE) {
            reportError(mURLE, null, false, false);
            responseListener.onError("MalformedURLException: " + mURLE);
        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
            responseListener.onError("IOException: " + IOE);
        } catch (Exception exc) {
            // This clause also receives the RuntimeException thrown by the write helpers, so a
            // failed body write is reported twice: once inside the helper and once here.
            reportError(exc, null, false, false);
            responseListener.onError("Exception: " + exc);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception exc) {
                reportError(exc, null, false, false);
            }
        }
        return dataReturn;
    }

    /**
     * POST flow: identical to doPut apart from the method name, except that the body-length debug
     * lines go to Log.i instead of FileLogger.
     */
    private String doPost() {

        String dataReturn = null;

        try {
            if (absoluteUrl) {
                url = new URL(path);
            } else {
                url = new URL(apiSettings.getApiUrl() + path);
            }
            connection = (HttpsURLConnection) url.openConnection();
            if (debugLogging) {
                FileLogger.getInstance().log("(" + method + ")Executing POST API Request, URL syntax: " + connection.getURL(), 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            // Configure the HttpRequest and connect to the server
            configureConnection();
            // Set the type of request
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            if (hasJsonBody) {
                if (debugLogging) {
                    Log.i("Weyi-WeyiAPIRequestT", "Data length: " + jsonBody.length());
                }
                if (jsonBody.length() > 0) {
                    writeJsonBody(connection);
                }
            }
            if (hasJsonArrayBody) {
                if (debugLogging) {
                    Log.i("Weyi-WeyiAPIRequestT", "Data length: " + jsonArrayBody.length());
                }
                if (jsonArrayBody.length() > 0) {
                    writeJsonArrayBody(connection);
                }
            }
            // Get response code from connection
            responseCode = connection.getResponseCode();
            // Determine if the connection was a success or fail
            if (responseCode != 0) {
                // Capture the response sent from the server
                dataReturn = readResponse(connection, responseCode);
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Code: " + responseCode, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Message: " + connection.getResponseMessage(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Body: " + dataReturn, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
            } else {
                if (debugLogging) {
                    FileLogger.getInstance().log("(FAIL)Response Code: " + responseCode + " unable to connect to server", 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                dataReturn = null;
            }

        } catch (MalformedURLException mURLE) {
            reportError(mURLE, null, false, false);
            responseListener.onError("MalformedURLException: " + mURLE);
        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
            responseListener.onError("IOException: " + IOE);
        } catch (Exception exc) {
            reportError(exc, null, false, false);
            responseListener.onError("Exception: " + exc);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception exc) {
                reportError(exc, null, false, false);
            }
        }
        return dataReturn;
    }

    /**
     * Registration flow: sent as POST like doPost, but configured by configureRegisterConnection,
     * which may send both tokens and always uses the default timeouts.
     */
    private String doRegister() {

        String dataReturn = null;

        try {
            if (absoluteUrl) {
                url = new URL(path);
            } else {
                url = new URL(apiSettings.getApiUrl() + path);
            }
            connection = (HttpsURLConnection) url.openConnection();
            if (debugLogging) {
                FileLogger.getInstance().log("(" + method + ")Executing POST API Request, URL syntax: " + connection.getURL(), 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            // Configure the HttpRequest and connect to the server
            configureRegisterConnection();
            // Set the type of request
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            if (hasJsonBody) {
                if (debugLogging) {
                    FileLogger.getInstance().log("Data length: " + jsonBody.length(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (jsonBody.length() > 0) {
                    writeJsonBody(connection);
                }
            }
            if (hasJsonArrayBody) {
                if (debugLogging) {
                    FileLogger.getInstance().log("Data length: " + jsonArrayBody.length(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (jsonArrayBody.length() > 0) {
                    writeJsonArrayBody(connection);
                }
            }
            // Get response code from connection
            responseCode = connection.getResponseCode();
            // Determine if the connection was a success or fail
            if (responseCode != 0) {
                // Capture the response sent from the server
                dataReturn = readResponse(connection, responseCode);
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Code: " + responseCode, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Message: " + connection.getResponseMessage(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Body: " + dataReturn, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
            } else {
                // This failure line goes to Log.i rather than FileLogger, unlike in the other do*
                // methods.
                if (debugLogging) {
                    Log.i("Weyi-WeyiAPIRequestT", "(FAIL)Response Code: " + responseCode
                            + " unable to connect to server");
                }
                dataReturn = null;
            }

        } catch (MalformedURLException mURLE) {
            reportError(mURLE, null, false, false);
            responseListener.onError("MalformedURLException: " + mURLE);
        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
            responseListener.onError("IOException: " + IOE);
        } catch (Exception exc) {
            reportError(exc, null, false, false);
            responseListener.onError("Exception: " + exc);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception exc) {
                reportError(exc, null, false, false);
            }
        }
        return dataReturn;
    }

    /**
     * DELETE flow: enables output and writes a body when one is set, exactly as doPut does; only
     * the request method name differs.
     */
    private String doDelete() {

        String dataReturn = null;

        try {
            if (absoluteUrl) {
                url = new URL(path);
            } else {
                url = new URL(apiSettings.getApiUrl() + path);
            }
            connection = (HttpsURLConnection) url.openConnection();
            if (debugLogging) {
                FileLogger.getInstance().log("(" + method + ")Executing DELETE API Request, URL syntax: " + connection.getURL(), 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            // Configure the HttpRequest and connect to the server
            configureConnection();
            // Set the type of request
            connection.setRequestMethod("DELETE");
            connection.setDoOutput(true);
            connection.connect();
            if (hasJsonBody) {
                if (debugLogging) {
                    FileLogger.getInstance().log("Data length: " + jsonBody.length(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (jsonBody.length() > 0) {
                    writeJsonBody(connection);
                }
            }
            if (hasJsonArrayBody) {
                if (debugLogging) {
                    FileLogger.getInstance().log("Data length: " + jsonArrayBody.length(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (jsonArrayBody.length() > 0) {
                    writeJsonArrayBody(connection);
                }
            }
            // Get response code from connection
            responseCode = connection.getResponseCode();
            // Determine if the connection was a success or fail
            if (responseCode != 0) {
                // Capture the response sent from the server
                dataReturn = readResponse(connection, responseCode);
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Code: " + responseCode, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Message: " + connection.getResponseMessage(), 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                if (debugLogging) {
                    FileLogger.getInstance().log(path + " Response Body: " + dataReturn, 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
            } else {
                if (debugLogging) {
                    FileLogger.getInstance().log("(FAIL)Response Code: " + responseCode + " unable to connect to server", 'i',
                            "Weyi-WeyiAPIRequestT", false);
                }
                dataReturn = null;
            }

        } catch (MalformedURLException mURLE) {
            reportError(mURLE, null, false, false);
            responseListener.onError("MalformedURLException: " + mURLE);
        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
            responseListener.onError("IOException: " + IOE);
        } catch (Exception exc) {
            reportError(exc, null, false, false);
            responseListener.onError("Exception: " + exc);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception exc) {
                reportError(exc, null, false, false);
            }
        }
        return dataReturn;
    }

    /**
     * Shared setup for GET, PUT, POST and DELETE; it must run after openConnection and before
     * connect().
     */
    private void configureConnection() {

        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        // The session token wins; the trial token goes in the same WEYIToken header only when the
        // session token is empty or a single space. If both are blank, no token header is sent.
        // Example: a session token of " " falls through to the trial token.
        if (!apiSettings.getToken().isEmpty() && !apiSettings.getToken().equalsIgnoreCase("") && !apiSettings.getToken().equalsIgnoreCase(" ")) {
            connection.setRequestProperty("WEYIToken", apiSettings.getToken());
            if (debugLogging) {
                FileLogger.getInstance().log("Sending API Request using a Session Token", 'v',
                        "Weyi-WeyiAPIRequestT", false);
            }
        } else if (!apiSettings.getTrialToken().isEmpty() && !apiSettings.getTrialToken().equalsIgnoreCase("")
                && !apiSettings.getTrialToken().equalsIgnoreCase(" ")) {
            connection.setRequestProperty("WEYIToken", apiSettings.getTrialToken());
            if (debugLogging) {
                FileLogger.getInstance().log("Sending API Request using a Trial Token", 'v',
                        "Weyi-WeyiAPIRequestT", false);
            }
        }

        // With caching off, responses are not served from the HTTP cache.
        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);

        if (useDefaultTimeouts) {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
        } else {
            // The extra 500 ms is added only to the connect timeout, and the flag is restored
            // right after, so later calls here fall back to the defaults.
            connection.setConnectTimeout(connectTimeoutBase + 500);
            connection.setReadTimeout(readTimeout);
            useDefaultTimeouts = true;
        }

        // Input stays enabled so readResponse can read the body.
        connection.setDoInput(true);
    }

    /**
     * Registration setup: headers and the default timeouts only; it ignores setTimeouts and leaves
     * useDefaultTimeouts untouched.
     */
    private void configureRegisterConnection() {

        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        if (!apiSettings.getToken().isEmpty() && !apiSettings.getToken().equalsIgnoreCase("") && !apiSettings.getToken().equalsIgnoreCase(" ")) {
            connection.setRequestProperty("WEYIToken", apiSettings.getToken());
        }
        // Unlike configureConnection, each token is checked on its own, so one request can carry
        // WEYIToken and WEYITrialToken together.
        if (!apiSettings.getTrialToken().isEmpty() && !apiSettings.getTrialToken().equalsIgnoreCase("")
                && !apiSettings.getTrialToken().equalsIgnoreCase(" ")) {
            connection.setRequestProperty("WEYITrialToken", apiSettings.getTrialToken());
        }
        // Both warnings are logged on every debug registration, whether or not either token was
        // sent.
        if (debugLogging) {
            FileLogger.getInstance().log("Register API Request Session Token used", 'w',
                    "Weyi-WeyiAPIRequestT", true);
        }
        if (debugLogging) {
            FileLogger.getInstance().log("Regiater API Request Trial Token used", 'w',
                    "Weyi-WeyiAPIRequestT", true);
        }

        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setDoInput(true);
    }

    /**
     * Writes the string form of jsonBody; the caller must have enabled output and connected, and
     * must call this before getResponseCode.
     */
    private void writeJsonBody(HttpsURLConnection connection) {
        // Write the JSON object as the request body
        try {
            if (debugLogging) {
                FileLogger.getInstance()
                        .log("Data Body: " + jsonBody, 'i', "Weyi-WeyiAPIRequestT", false);
            }
            // The body is encoded as UTF-8 to match the charset in the Content-Type header. An
            // IOException here is logged and rethrown, so the caller reports the request as failed.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(String.valueOf(jsonBody));
            writer.flush();
            // Closing the writer also closes os through the OutputStreamWriter, so the following
            // close acts on an already closed stream.
            writer.close();

            os.close();

        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
            throw new RuntimeException(IOE);
        }
    }

    /**
     * Same steps as writeJsonBody, applied to jsonArrayBody: it logs the full body in debug builds
     * and rethrows a write failure as a RuntimeException.
     */
    private void writeJsonArrayBody(HttpsURLConnection connection) {
        // Write the JSON array as the request body
        try {
            if (debugLogging) {
                FileLogger.getInstance().log("Data Body: " + jsonArrayBody, 'i',
                        "Weyi-WeyiAPIRequestT", false);
            }
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(String.valueOf(jsonArrayBody));
            writer.flush();
            writer.close();

            os.close();

        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
            throw new RuntimeException(IOE);
        }
    }

    /**
     * Reads the whole reply into a String; on an IOException it reports the error and returns
     * whatever was read so far, possibly an empty string, rather than null.
     */
    private String readResponse(HttpsURLConnection connection, int responseCode) {

        // Error responses (4xx/5xx) are read from the error stream
        StringBuilder builder = new StringBuilder();
        try {

            BufferedInputStream in;
            // Example: 404 or 500 reads getErrorStream, while 200 or 204 reads getInputStream.
            if (responseCode >= 400) {
                in = new BufferedInputStream(connection.getErrorStream());
            } else {
                in = new BufferedInputStream(connection.getInputStream());
            }

            // No charset is given, so the bytes are decoded with the platform default charset.
            Reader reader = new InputStreamReader(in);
            int valueRead = 0;
            // Reads one char at a time; the buffering underneath keeps this from becoming one
            // socket read per character.
            while ((valueRead = reader.read()) != -1) {
                builder.append((char) valueRead);
            }
        } catch (IOException IOE) {
            reportError(IOE, null, false, false);
        }
        return builder.toString();
    }

    /**
     * Logs the exception, prefixed with the thread name by ErrorFormatter, then sends an analytics
     * exception hit with the given fatal flag. Every call in this class passes null for moreInfo
     * and false for both flags, so only the first branch runs and every hit is non-fatal.
     */
    private void reportError(Exception exc, String moreInfo, boolean extra, boolean fatal) {

        // A null, empty or single-space moreInfo counts as absent, and the exception message is
        // logged instead.
        if (moreInfo == null || moreInfo.equalsIgnoreCase("") || moreInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exc) + ": " + exc.getMessage(), 'e',
                    "Weyi-WeyiAPIRequestT", true);
        } else if (!extra) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exc) + ": " + moreInfo, 'e',
                    "Weyi-WeyiAPIRequestT", true);
        } else {
            FileLogger
                    .getInstance()
                    .log(ErrorFormatter.format(Thread.currentThread().getName(), exc) + ": " + exc.getMessage() + "\n(CONT): " + moreInfo,
                            'e', "Weyi-WeyiAPIRequestT", true);
        }
        /* Send the error to the analytics tracker */
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), exc)).setFatal(fatal).build());
    }
}
