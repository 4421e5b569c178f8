/*
 * Sets FLAG_KEEP_SCREEN_ON on the activity's window when run, keeping the screen awake until that
 * flag is cleared again.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class KeepScreenOnRunnable2 implements Runnable{
	final MainHomeActivity activity;
	KeepScreenOnRunnable2(MainHomeActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
