/*
 * Restarts NotificationService if it is not running, on the periodic check broadcast that the
 * service schedules or at device boot. onReceive stores the context, then ensureServiceRunning
 * asks isServiceRunning, which scans the running services for a matching class name and logs the
 * result. Only a false result starts the service.
 */
package com.galtevex.weyiandroid.receivers;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.services.NotificationService;

public class NotificationServiceCheckReceiver extends WakefulBroadcastReceiver {
	private String providerAuthority = "com.galtevex.weyiandroid.provider";
	/**
	 * Set at the start of every onReceive so that the helper methods can reach system services
	 * without a context parameter.
	 */
	private Context context;

	/****************************
	 * 
	 * onReceive()
	 * 
	 ***************************/
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// This action comes from the repeating alarm set by the service and from the broadcast
		// that logError sends after a crash.
		if (intent.getAction().equals("com.galtevex.weyiandroid.CHECK_NOTIFICATION_SERVICE")) {
			FileLogger.getInstance().log("Receiver is checking that Notification Service is running.", 'i',
					"Kestro-NoticSrvChkRcvr", true);
			ensureServiceRunning();
		}
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			FileLogger.getInstance().log("Receiver is checking that Notification Service is running.", 'i',
					"Kestro-NoticSrvChkRcvr", true);
			ensureServiceRunning();
		}
	}

	/****************************
	 * 
	 * ensureServiceRunning()
	 * 
	 ***************************/
	private void ensureServiceRunning() {

		if (!isServiceRunning(NotificationService.class)) {
			Intent intent = new Intent(context, NotificationService.class);
			// Starts the service with a wake lock held, as WakefulBroadcastReceiver does, so the
			// device can stay awake while the service starts.
			startWakefulService(context, intent);
		}
	}

	/****************************
	 * 
	 * isServiceRunning()
	 * 
	 ***************************/
	private boolean isServiceRunning(Class serviceClass) {
		boolean result = false;
		int i = 0;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE puts no cap on the list, so a match is not missed because it falls
		// past a limit.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName())) {
				result = true;

				// lastIndexOf keeps the dot in the substring, so "a.b.NotificationService" is
				// logged as ".NotificationService".
				i = serviceClass.getName().lastIndexOf(".");
				FileLogger.getInstance().log(serviceClass.getName().substring(i) + " is still running as intended...",
						'i', "Kestro-NoticSrvChkRcvr", true);
				return result;
			}
		} // end of for

		// Reached only when no running service matched the class name.
		i = serviceClass.getName().lastIndexOf(".");
		FileLogger.getInstance().log(
				serviceClass.getName().substring(i) + " has been shutdown!!! We will attempt to re-start...", 'e',
				"Kestro-NoticSrvChkRcvr", true);
		return result;
	}

} // end of class
