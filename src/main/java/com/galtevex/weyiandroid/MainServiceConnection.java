/*
 * Links MainHomeActivity to the bound service. On connect it casts the binder to WeyiBinder,
 * stores that binder's connection on the activity and logs its state, or null. The reload and
 * dismiss callbacks read activity.connection, so they depend on this having run first. On
 * disconnect it only logs the component name and leaves the stored connection as it was.
 */
package com.galtevex.weyiandroid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galtevex.weyiandroid.libs.WeyiBinder;
import com.galtevex.weyiandroid.logging.FileLogger;

class MainServiceConnection implements ServiceConnection {
	final MainHomeActivity activity;
	MainServiceConnection(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		WeyiBinder binder = (WeyiBinder) service;
		activity.connection = binder.getConnection();
		FileLogger.getInstance().log("DEBUGLINGO: " + (activity.connection == null ? null : activity.connection.state),
				'i', "Lingo-MainHomeActivit", false);
		if (activity.connection != null) {
			// Clears the background flag (debugMode, which cancels the connection's requests) on
			// every connect, including reconnects.
			activity.connection.debugMode = false;
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		FileLogger.getInstance().log("DEBUGLINGO: " + name,
				'i', "Lingo-MainHomeActivit", false);
	}
}
