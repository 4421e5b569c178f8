/*
 * Receives every outcome of StartupManager's startup steps. The listeners call these methods on
 * the manager's callback field, which must be set before any request runs.
 */
package com.galtevex.weyiandroid.libs;

import android.location.Location;

public interface StartupCallback {
    void onVersionOk();
    void onLocationReceived(Location location);
    void onMessage(String message);
    void onForceUpdate(String appVersion, String downloadLink);
    void onLocationFallback(boolean providerEnabled);
    void onTrialReady();
    void onLoadError(String errorSourceObject);
    void onSituationsLoaded();
    void onNoLanguages();
    void onReauthenticate();
}
