/*
 * Application subclass that installs MultiDex when its base context is attached and hands out one
 * lazily created Google Analytics tracker.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends MultiDexApplication{
    private Tracker tracker;

    /**
     * Synchronized so concurrent first calls still create a single tracker, which every later call
     * returns.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            tracker = analytics.newTracker("UA-00000000-0");
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
