/*
 * Background looper thread that hosts SocketCheckHandler and posts its first check 15 seconds
 * after the thread starts.
 */
package com.galtevex.weyiandroid.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SocketCheckThread extends Thread {

	final NotificationService service;
	
	Handler handler;
	
	SocketCheckThread( NotificationService s ) {
		service = s;
	}
	
	
    @Override
    public void run() {
        // A Handler binds to the current thread's looper, so prepare must come first.
        Looper.prepare();

        handler = new SocketCheckHandler(this);
        handler.sendMessageDelayed(Message.obtain(handler, 4096), 15000);

        // Blocks until the service quits this looper.
        Looper.loop();
    } // end of run()
	
	
} // end of CheckThread
