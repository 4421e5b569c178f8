/*
 * Timer task that reads the pending recording's amplitude, logs it, and passes the new and
 * previous readings to the ChatFragment's volume meter.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.TimerTask;

class AmplitudeSamplerTask extends TimerTask {
	
	final StartAmplitudeTimerRunnable owner;
	
	AmplitudeSamplerTask (StartAmplitudeTimerRunnable in){
		this.owner = in;
	}
    @Override
    public void run() {

    	double val = this.owner.owner.pendingAudio.getAmplitude();

    	FileLogger.getInstance().log("SoundMeter Amplitude: "+val,'v',"Weyi-MTTextActivity.",false);

        // The cast truncates toward zero, so a reading of 1234.9 is stored as 1234.
        this.owner.owner.amplitudeTotal =  (int)val;
    	
        this.owner.owner.updateVolumeMeter(this.owner.owner.amplitudeTotal,this.owner.owner.amplitudeCount);

        // Saves this reading so the next run passes it as the previous value.
        this.owner.owner.amplitudeCount = this.owner.owner.amplitudeTotal;
    }
}
