/*
 * Receives the single update that StartupManager.requestLocation asks the emulator test provider
 * for, and reports it through the owner's callback. Every change removes the updates. A non-null
 * location is reported once with onLocationReceived, stored in lastLocation, and marked with
 * locationFound so that later changes are ignored. A null location is reported as
 * onLocationFallback(false). A provider status other than AVAILABLE, or a disabled provider, ends
 * updates with onLocationFallback(true).
 */
package com.galtevex.weyiandroid.libs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.galtevex.weyiandroid.logging.FileLogger;

class LocationFixListener implements LocationListener{
    final StartupManager owner;

    LocationFixListener(StartupManager owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.locationManager.removeUpdates(owner.locationListener);
        // locationFound is only ever set to true, and only here, so once a fix is reported every
        // later change is dropped.
        if(!owner.locationFound) {
            if(location == null) {
                // No good provider available
                owner.callback.onLocationFallback(false);
                owner.locationManager.removeUpdates(owner.locationListener);
            } else {
                // Post location to server
                owner.callback.onLocationReceived(location);
                owner.lastLocation = location;
                owner.locationFound = true;
                owner.locationManager.removeUpdates(owner.locationListener);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        FileLogger.getInstance().log("Location: " + provider + String.valueOf(status), 'i', "Weyi-PreRequest.....", false);
        // Any status other than AVAILABLE, including a temporary outage, is treated like disabled
        // location.
        if(status != LocationProvider.AVAILABLE){
            // Location must be enabled
            owner.callback.onLocationFallback(true);
            owner.locationManager.removeUpdates(owner.locationListener);
        }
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
