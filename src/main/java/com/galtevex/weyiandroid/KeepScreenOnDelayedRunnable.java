/*
 * When run, adds FLAG_KEEP_SCREEN_ON to the activity's window so the screen stays on until a
 * clear-flag runnable removes it.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class KeepScreenOnDelayedRunnable implements Runnable{
	final MainHomeActivity activity;
	KeepScreenOnDelayedRunnable(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
