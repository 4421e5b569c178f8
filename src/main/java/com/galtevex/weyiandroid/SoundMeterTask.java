/*
 * On each timer tick, reads the current recording's amplitude, logs it and truncates it to an int.
 * It then passes that reading, together with the reading stored from the previous tick, to
 * updateVolumeMeter. Finally it stores the new reading for the next tick.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.TimerTask;

class SoundMeterTask extends TimerTask
{
	final StartSoundMeterTask owner;

	SoundMeterTask(StartSoundMeterTask owner)
	{
		this.owner=owner;
	}

	public void run()
	{
	    double amp = owner.owner.currentAudio.getAmplitude();
	    FileLogger.getInstance().log("SoundMeter Amplitude: " + amp, 'v', "Weyi-MTTextActivity.", false);
	    owner.owner.audioElapsed = (int) amp;
	    owner.owner.updateVolumeMeter(owner.owner.audioElapsed, owner.owner.audioSecondsLeft);
	    owner.owner.audioSecondsLeft = owner.owner.audioElapsed;
    }
}
