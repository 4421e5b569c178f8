/*
 * On TIMEOUT_MSG, which NotificationAlertActivity sends 20 seconds after it resumes, starts a
 * TimeoutFinishThread that finishes the alert and moves its task to the back. Any other message
 * code is ignored.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

//Handler that starts closing the notification alert on timeout
class TimeoutHandler extends Handler {
	final NotificationAlertActivity notificationInstance;
	
	TimeoutHandler(NotificationAlertActivity activityInstance) {
		this.notificationInstance = activityInstance;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case NotificationAlertActivity.TIMEOUT_MSG:
			TimeoutFinishThread timeoutFinishThread= new TimeoutFinishThread(this);
			timeoutFinishThread.start();
			break;
		}
	}
}
