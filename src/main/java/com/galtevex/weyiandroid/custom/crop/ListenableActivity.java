/*
 * Activity base that relays its create, start, stop and destroy callbacks to registered listeners
 * in registration order, each time after the superclass has handled the event.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.os.Bundle;

import com.galtevex.weyiandroid.BaseToolbarActivity;

import java.util.ArrayList;

abstract class ListenableActivity extends BaseToolbarActivity {
    private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    public void addListener(LifecycleListener listener) {
        // Skips a listener that is already registered, so no listener is notified twice for one
        // event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void removeListener(LifecycleListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Only listeners registered before this runs receive the create event.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifecycleListener listener : this.listeners) {
            listener.onActivityCreated(this);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : this.listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : this.listeners) {
            listener.onActivityStarted(this);
        }
    }

    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : this.listeners) {
            listener.onActivityStopped(this);
        }
    }
}
