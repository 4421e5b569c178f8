package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.logging.FileLogger;

//Closes the notification alert when the screen turns off
class ScreenOffReceiver extends BroadcastReceiver {
	final NotificationAlertActivity notificationInstance;
	ScreenOffReceiver(NotificationAlertActivity activityInstance) {
		this.notificationInstance = activityInstance;
	}
	//Method triggers when receiving a broadcast message
	@Override
	public void onReceive(Context context, Intent intent) {
		if (notificationInstance.debugEnabled) {
			FileLogger.getInstance().log(intent.getAction(), 'i', "Weyi-WeyiNotificatio", false);
		}
		//turn off screen will finish current screen
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// The receiver is registered only for ACTION_SCREEN_OFF, so this branch runs for every
			// broadcast from that registration.
			if (notificationInstance.debugEnabled) {
				FileLogger.getInstance().log("Receiver action: SCREEN_OFF...", 'i', "Weyi-WeyiNotificatio", false);
			}
			// Moves the activity's task back and then finishes; the decline button does the same
			// two steps in the reverse order.
			notificationInstance.moveTaskToBack(true);
			notificationInstance.finish();
		}
	}
}
