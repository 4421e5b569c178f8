package com.galtevex.weyiandroid.libs;

/**
 * Posted 5000 ms after the single update request. It runs even when a fix has already arrived.
 */
class LocationTimeoutTask implements Runnable {
    final StartupManager owner;

    LocationTimeoutTask(StartupManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Make sure we halt the update requests
        owner.locationManager.removeUpdates(owner.locationListener);
        // In this branch lastLocation is set only by a listener fix, so null means none arrived in
        // time.
        if (owner.lastLocation == null) {
            // Still no good location available
            owner.callback.onLocationFallback(false);
        }
    }
}
