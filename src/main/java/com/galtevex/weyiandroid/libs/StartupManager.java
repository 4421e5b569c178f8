/*
 * Runs the app's startup checks against the server and the device, and reports every result
 * through the public StartupCallback field, which callers must assign before calling any request
 * method. checkAppVersion, requestTrial, sendLanguageForService and requestLocation are entry
 * points the caller invokes. The network ones hand a listener to ApiRequestTask, and
 * LanguageListener chains into requestSituations once languages arrive. The listeners reach back
 * into this object's package-visible state: context, session, locationManager, locationListener,
 * locationFound, and the languages and situations arrays they append to. logError writes to the
 * file log and sends an exception hit to the analytics tracker.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.settings.AppSettings;

public class StartupManager {
    /**
     * Set by requestLocation or a location listener. sendLanguageForService adds its coordinates
     * when it is non-null, and LocationTimeoutTask reads null as no fix.
     */
    public Location lastLocation = null;
    public String appVersion;
    /**
     * Filled by LanguageListener and SituationListener, neither of which clears them, so repeated
     * loads append.
     */
    public JSONArray languages = new JSONArray();
    public JSONArray situations = new JSONArray();

    public StartupCallback callback;

    /**
     * Set to true only by LocationFixListener after its first reported fix; false until then.
     */
    boolean locationFound;
    Context context;
    private Activity activity;
    private Tracker tracker;
    AppSettings session;

    /**
     * Assigned in requestLocation. The location listeners and the timeout task dereference it, so
     * they work only after that call.
     */
    public LocationManager locationManager;
    /**
     * Holds the listener that requestLocation registered last; removeUpdates on it stops that
     * request.
     */
    LocationListener locationListener;

    /**
     * Installs a CrashReporter that wraps the current default uncaught handler, except an earlier
     * CrashReporter. The application context must be an AnalyticsApplication or the cast throws.
     */
    public StartupManager(Context context, Activity activity) {
        // Setup Google Analytics tracker and handler
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        tracker = application.getTracker();
        Thread.UncaughtExceptionHandler exceptionHandler = new CrashReporter(
                tracker, Thread.getDefaultUncaughtExceptionHandler(),
                context.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        this.context = context;
        this.activity = activity;
        // requestTrial and TrialListener read the device id and trial token from session.
        session = new AppSettings(this.context, this.activity);
    }

    // Check App Version function
    public void checkAppVersion() {
        // Get the App version from the manifest
        PackageInfo pInfo = null;
        PackageManager manager = activity.getPackageManager();
        try {
            pInfo = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Finish with error
            callback.onForceUpdate("", "");
            logError(e, null, false, false);
        }
        appVersion = pInfo.versionName;

        // Create PUT data
        JSONObject requestData = new JSONObject();
        try {
            // AppVersionListener interprets the server's reply to this DeviceType and AppVersion
            // pair.
            requestData.put("DeviceType", "Android");
            requestData.put("AppVersion", appVersion);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        ApiRequestTask request = new ApiRequestTask(this.context, this.activity,
                new AppVersionListener(this), HttpMethod.PUT, "Client/AppVersion", false);
        // Set PUT data on request
        request.setJsonBody(requestData);
        // Run request
        request.execute();
    }

    // Request Trial function
    public void requestTrial() {
        // Request Trial Allowance
        String verb = "Client/Trial/" + session.getSystemLanguageId();
        // Create POST data
        JSONObject requestData = new JSONObject();
        JSONObject androidDevice;
        try {
            androidDevice = new JSONObject();
            androidDevice.put("AndroidDeviceToken", session.getDeviceIdentifier());
            requestData.put("DeviceTypeCodeId", 2);
            // accumulate on a new key acts like put, so AndroidDevice becomes a nested object
            // holding the device token, beside the number 2 in DeviceTypeCodeId.
            requestData.accumulate("AndroidDevice", androidDevice);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        ApiRequestTask request = new ApiRequestTask(this.context, this.activity,
                new TrialListener(this), HttpMethod.POST, verb, false);
        // Set POST data on request
        request.setJsonBody(requestData);
        // Run request
        request.execute();
    }

    // Request Location function
    @SuppressWarnings("ResourceType")
    public void requestLocation() {
        // Running on an emulator
        String fingerprint = Build.FINGERPRINT;
        // An emulator is detected when the build fingerprint contains vbox or generic. It then
        // gets a mock network location at latitude 1 and longitude 1 instead of a real fix.
        if(fingerprint != null && (fingerprint.contains("vbox") || fingerprint.contains("generic"))) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Location must be enabled
                callback.onLocationFallback(true);
            }

            // lastLocation becomes a fresh Location with only its provider set, so it is non-null
            // before the mock fix is delivered.
            lastLocation = new Location(LocationManager.NETWORK_PROVIDER);

            // addTestProvider throws a SecurityException unless the app is allowed to supply mock
            // locations.
            locationManager.addTestProvider(LocationManager.NETWORK_PROVIDER,
                    false, false, false, false, true, true, true, 0, 5);
            locationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(1f);
            location.setLongitude(1f);
            location.setAltitude(0f);
            location.setAccuracy(300f);
            // setElapsedRealtimeNanos exists only from API 17, hence the guard.
            if(Build.VERSION.SDK_INT >= 17)
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setSpeed(50f);
            location.setBearing(0f);
            location.setTime(System.currentTimeMillis());
            locationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER, location);
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            locationListener = new LocationFixListener(StartupManager.this);
            // A null Looper delivers the update on the calling thread's looper.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        } else {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            // Asks for a low-power, coarse, free provider that reports altitude. With true,
            // getBestProvider considers only enabled providers and returns null when none fit.
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setSpeedRequired(false);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);

            String bestProvider = locationManager.getBestProvider(criteria, true);
            if(bestProvider == null) {
                // No location provider available
                callback.onLocationFallback(true);
            } else {
                // Get last known location
                lastLocation = locationManager.getLastKnownLocation(bestProvider);
                // A cached fix is reported at once, and no update is requested.
                if (lastLocation != null) {
                    // Post location to server
                    callback.onLocationReceived(lastLocation);
                } else {

                    boolean providerEnabled = locationManager.isProviderEnabled(bestProvider);
                    // The passive provider only relays fixes that others request, so instead of
                    // waiting the method falls back immediately, passing whether it is enabled.
                    if(bestProvider.equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
                        // No good provider available
                        callback.onLocationFallback(providerEnabled);
                    } else {
                        // The fallback is reported, but the update request below still runs.
                        if (!providerEnabled) {
                            // Location must be enabled
                            callback.onLocationFallback(true);
                        }

                        // Request a single location update, giving up after a timeout
                        locationListener = new SingleUpdateListener(StartupManager.this);
                        // This branch needs a looper on the calling thread, usually the main
                        // thread, because both the single update and the timeout are delivered
                        // through it.
                        Looper myLooper = Looper.myLooper();
                        locationManager.requestSingleUpdate(bestProvider, locationListener, myLooper);
                        Handler myHandler = new Handler((myLooper));
                        // After 5000 ms, LocationTimeoutTask removes the listener and, if
                        // lastLocation is still null, reports onLocationFallback(false).
                        myHandler.postDelayed(new LocationTimeoutTask(StartupManager.this), 5000);
                    }
                }
            }
        }
    }

    public void sendLanguageForService() {
        // Create POST data
        JSONObject requestData = new JSONObject();
        try {
            // Coordinates go out only when a fix exists, each one as a string; for example,
            // latitude 1.0 becomes "1.0".
            if (lastLocation != null) {
                JSONObject coords = new JSONObject();
                coords.put("latitude", String.valueOf(lastLocation.getLatitude()));
                coords.put("longitude", String.valueOf(lastLocation.getLongitude()));
                coords.put("altitude", String.valueOf(lastLocation.getAltitude()));
                coords.put("accuracy", String.valueOf(lastLocation.getAccuracy()));
                coords.put("heading", String.valueOf(lastLocation.getBearing()));
                coords.put("speed", String.valueOf(lastLocation.getSpeed()));

                requestData.put("coords", coords);
            }

            // Country code is fixed to US
            requestData.put("CountryCode", "US");
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        // Report a missing country code
        if(requestData.isNull("CountryCode")){
            // CountryCode is always put above, so this fires only if that put failed, and the
            // request is still sent afterwards.
            callback.onLoadError("LocationError");
        }

        ApiRequestTask request = new ApiRequestTask(this.context, this.activity,
                new LanguageListener(this), HttpMethod.POST, "Client/LanguageForService", false);
        // Set POST data on request
        request.setJsonBody(requestData);
        // Run request
        request.execute();
    }

    /**
     * Called by LanguageListener once languages holds at least one entry; the GET has no body.
     */
    final void requestSituations() {
        // Request situations
        new ApiRequestTask(this.context, this.activity, new SituationListener(this),
                HttpMethod.GET, "CodeList/RequestSituation", false).execute();
    }

    final void logError(Exception e, String addition, boolean cont, boolean fatal) {
        // An addition that is null, empty or a single space is ignored, and only the exception
        // message is logged. Otherwise cont chooses between logging just the addition and logging
        // the message followed by the addition on a (CONT) line.
        if (addition != null && !addition.equalsIgnoreCase("") && !addition.equalsIgnoreCase(" ")) {
            if(!cont) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + addition, 'e', "Weyi-PreRequest.....", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage() + "\n(CONT): " + addition, 'e', "Weyi-PreRequest.....", true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                    + ": " + e.getMessage(), 'e', "Weyi-PreRequest.....", true);
        }
        // The analytics hit always carries the formatted exception and the fatal flag, whatever
        // addition and cont are. Every caller in these files passes null, false and false.
        tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))  // Exception information
                        .setFatal(fatal)  // Exception is Fatal?
                        .build()
        );
    }
}
