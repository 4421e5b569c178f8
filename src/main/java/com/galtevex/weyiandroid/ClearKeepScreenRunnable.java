/*
 * Removes FLAG_KEEP_SCREEN_ON from the activity's window when run, so the screen may sleep as
 * usual; it reverses what the keep-on runnables add.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class ClearKeepScreenRunnable implements Runnable{
	final MainHomeActivity activity;
	ClearKeepScreenRunnable(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
}
