/*
 * Forwards connectivity-change broadcasts to the owning NotificationService, which rechecks its
 * server, registration and socket. Every incoming action is logged first.
 */
package com.galtevex.weyiandroid.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galtevex.weyiandroid.logging.FileLogger;

class ConnectivityReceiver extends BroadcastReceiver {
    
	final NotificationService service;
	
	ConnectivityReceiver( NotificationService s ) {
		service = s;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
	    FileLogger.getInstance().log("Service ConnectivityReceiver has received an intent: " + action, 'v', "Kestro-NotificationSrv", false );

		// The service registers this receiver only for this action, and this test ignores anything
		// else.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
		    service.checkConnection();
		}
	    
    }

} // end of class ConnectivityReceiver
