/*
 * Receives the one update that StartupManager.requestLocation asks the best provider for, running
 * alongside the LocationTimeoutTask that gives up after 5000 ms. A non-null location is reported
 * through onLocationReceived and stored in lastLocation, which the timeout task checks. A null
 * location reports onLocationFallback(false) and a disabled provider reports
 * onLocationFallback(true). Each of these paths removes the listener.
 */
package com.galtevex.weyiandroid.libs;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galtevex.weyiandroid.logging.FileLogger;

class SingleUpdateListener implements LocationListener {
    final StartupManager owner;

    SingleUpdateListener(StartupManager owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            // No good provider available
            owner.callback.onLocationFallback(false);
            owner.locationManager.removeUpdates(owner.locationListener);
        } else {
            // Post location to server
            owner.callback.onLocationReceived(location);
            // Setting lastLocation keeps the timeout task from also reporting a fallback when it
            // runs.
            owner.lastLocation = location;
            owner.locationManager.removeUpdates(owner.locationListener);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        FileLogger.getInstance().log("Location: Enabled", 'i', "Weyi-PreRequest.....", false);
    }

    @Override
    public void onProviderDisabled(String provider) {
        FileLogger.getInstance().log("Location: Disabled", 'i', "Weyi-PreRequest.....", false);
        // Location must be enabled
        owner.callback.onLocationFallback(true);
        owner.locationManager.removeUpdates(owner.locationListener);
    }
}
