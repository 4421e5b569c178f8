/*
 * Tracks whether the main page is showing by setting service.inForeground from two broadcast
 * actions; any other action leaves the flag unchanged.
 */
package com.galtevex.weyiandroid.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.logging.FileLogger;

class MainPageStateReceiver extends BroadcastReceiver {
  NotificationService service;

  MainPageStateReceiver(NotificationService s) {
    this.service = s;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The two checks are separate ifs, but an intent has one action, so at most one of them
    // matches per broadcast.
    if (intent.getAction().equals("com.galtevex.weyiandroid.customer.mainPageInForeground")) {
      FileLogger.getInstance().log("Received broadcast...MainPageActivity is in the foreground...", 'd',
          "Weyi-NotificationSrv", false);
      service.inForeground = true;
    }
    if (intent.getAction().equals("com.galtevex.weyiandroid.customer.mainPageInBackground")) {
      FileLogger.getInstance().log("Received broadcast...MainPageActivity is in the background...", 'd',
          "Weyi-NotificationSrv", false);
      service.inForeground = false;
    }
  }
}
