package com.galtevex.weyiandroid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galtevex.weyiandroid.libs.WeyiBinder;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Connect to background service. Once connected, the service's connection
 * is assigned to HomeActivity.connection.
 */
class HomeServiceConnection implements ServiceConnection {

    final HomeActivity owner;

    HomeServiceConnection(HomeActivity homeActivity) {
        owner = homeActivity;
    }

    /**
     * The binder must be a WeyiBinder, or the cast throws. The connection's background flag
     * (debugMode, which cancels its requests; set by a home screen that was paused) is cleared
     * only when a connection actually came back.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the service: cast the IBinder and get its connection
        WeyiBinder binder = (WeyiBinder) service;
        owner.connection = binder.getConnection();
        FileLogger.getInstance().log("DEBUGACME: " + (owner.connection != null ? owner.connection.state : null),
                'i', "Acme-HomeActivity...", false);
        if (owner.connection != null) {
            owner.connection.debugMode = false;
        }
    }

    /**
     * Only logs; owner.connection is left as it was.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        FileLogger.getInstance().log("DEBUGACME: " + arg0,
                'i', "Acme-HomeActivity...", false);
    }
}
