package com.galtevex.weyiandroid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galtevex.weyiandroid.libs.ServiceBinder;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * The binder must be a ServiceBinder, which holds when the bound service runs in this process; any
 * other binder throws ClassCastException.
 */
class MainServiceConnection implements ServiceConnection {
	final MainHomeActivity activity;
	MainServiceConnection(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		ServiceBinder binder = (ServiceBinder) service;
		activity.connection = binder.getConnection();
		FileLogger.getInstance().log("DEBUGLINGO: " + activity.connection.status,
				'i', "Lingo-MainHomeActivit", false);
		if (activity.connection != null) {
			// Clears stopped on every connect, including reconnects.
			activity.connection.stopped = false;
		}

	}

	/**
	 * Only logs, and activity.connection keeps its last value.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		FileLogger.getInstance().log("DEBUGLINGO: " + name,
				'i', "Lingo-MainHomeActivit", false);
	}
}
