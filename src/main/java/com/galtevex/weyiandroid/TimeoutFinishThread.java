package com.galtevex.weyiandroid;

//Thread that closes the notification alert once the timeout message arrives
class TimeoutFinishThread extends Thread {
	final TimeoutHandler timeoutHandler;
	
	TimeoutFinishThread(TimeoutHandler handler) {
		this.timeoutHandler = handler;
	}
	@Override
	public void run() {
		// Uses the activity reference held by the handler; finish comes before moveTaskToBack.
		timeoutHandler.notificationInstance.finish();
		timeoutHandler.notificationInstance.moveTaskToBack(true);
	}
}
