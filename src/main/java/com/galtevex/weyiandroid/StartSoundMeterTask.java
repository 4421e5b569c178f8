/*
 * Starts a new Timer that runs a SoundMeterTask every 167 ms, starting now, and keeps both the
 * timer and the task on the fragment.
 */
package com.galtevex.weyiandroid;

import java.util.Timer;

class StartSoundMeterTask implements Runnable
{
	final TextChatFragment owner;
	
	StartSoundMeterTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.countdownTimer = new Timer();
		owner.countdownTimer.scheduleAtFixedRate(owner.countdownTask=new SoundMeterTask(this), 0, 167); //167 ms results 6 hit per second
	}
}
