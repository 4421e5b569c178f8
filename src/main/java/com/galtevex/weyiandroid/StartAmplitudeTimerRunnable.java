/*
 * Runnable that starts sampling the recording's amplitude on a new java.util.Timer and stores the
 * timer and task on the ChatFragment.
 */
package com.galtevex.weyiandroid;

import java.util.Timer;

class StartAmplitudeTimerRunnable implements Runnable {
	
	final ChatFragment owner;
	StartAmplitudeTimerRunnable(ChatFragment chatFrag){
		this.owner = chatFrag;
	}
	@Override
	public void run() {
        owner.refreshTimer = new Timer();
        owner.refreshTask = new AmplitudeSamplerTask(this);
        // The first run happens at once, then one run every 167 ms, about six per second, on the
        // timer's background thread.
        owner.refreshTimer.scheduleAtFixedRate(owner.refreshTask,0,167);
    }
}
