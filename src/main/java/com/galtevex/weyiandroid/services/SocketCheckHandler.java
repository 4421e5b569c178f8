/*
 * Runs the service's connection check every 15 seconds on the looper of the check thread, and
 * re-posts itself after each tick.
 */
package com.galtevex.weyiandroid.services;

import android.os.Handler;
import android.os.Message;

import com.galtevex.weyiandroid.logging.FileLogger;

class SocketCheckHandler extends Handler  {

	final SocketCheckThread thread;
	
	SocketCheckHandler( SocketCheckThread t ) {
	    thread = t;
	}
	
		           
	@Override
	public void handleMessage(Message msg) {
		if( msg.what == 4096 ){
	
			// The check runs on the check thread, not on the main thread.
			thread.service.checkConnection();
			
		
		    FileLogger.getInstance().log("(1)Handler looped, checking socket...", 'd', "Kestro-NotificationSrv", false);
		    
		    // Clearing pending 4096 messages before re-posting keeps a single tick in the queue,
		    // so the period stays at 15000 ms.
		    thread.handler.removeMessages(4096);
			thread.handler.sendMessageDelayed(Message.obtain(thread.handler, 4096), 15000);
			
			
		}

	} // end of handleMessage
	
	
}
