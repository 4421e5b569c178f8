/*
 * Starts the fragment's pollTimer, running PollingTimerTask first after one second and then every
 * three seconds.
 */
package com.galtevex.weyiandroid;

import java.util.Timer;

class PollingTimerStarter implements Runnable {
	final TextChatDialogFragment fragment;
	
	PollingTimerStarter(TextChatDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pollTimer = new Timer(); 
		fragment.pollTimer.scheduleAtFixedRate(new PollingTimerTask(this), 1000, 3000);
	}
}
