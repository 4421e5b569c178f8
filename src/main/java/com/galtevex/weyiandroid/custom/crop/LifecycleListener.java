package com.galtevex.weyiandroid.custom.crop;

/**
 * Told of the lifecycle steps of a ListenableActivity.
 */
interface LifecycleListener {
    void onActivityCreated(ListenableActivity activity);

    void onActivityDestroyed(ListenableActivity activity);

    void onActivityStarted(ListenableActivity activity);

    void onActivityStopped(ListenableActivity activity);
}
