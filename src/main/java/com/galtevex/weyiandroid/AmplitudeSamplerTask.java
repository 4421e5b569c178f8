package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, not the UI thread, once per period.
 */
class AmplitudeSamplerTask extends TimerTask {
	
	final StartAmplitudeTimerRunnable owner;
	
	AmplitudeSamplerTask (StartAmplitudeTimerRunnable in){
		this.owner = in;
	}
    @Override
    public void run() {

    	double val = this.owner.owner.audioChat.getAmplitude();

    	FileLogger.getInstance().log("SoundMeter Amplitude: "+val,'v',"Weyi-MTTextActivity.",false);

        // The cast truncates toward zero, so 41.9 becomes 41. The old value is passed before
        // lastAmplitude is overwritten.
        this.owner.owner.currentAmplitude =  (int)val;
    	
        this.owner.owner.updateAmplitudeLevel(this.owner.owner.currentAmplitude,this.owner.owner.lastAmplitude);

        this.owner.owner.lastAmplitude = this.owner.owner.currentAmplitude;
    }
}
