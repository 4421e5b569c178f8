/*
 * On each timer tick, reads the chat state's amplitude, logs it, and passes it to
 * updateVolumeMeter together with the previous reading.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.TimerTask;

class SoundMeterTask2 extends TimerTask {
    final SoundMeterStarter starter;

    SoundMeterTask2(SoundMeterStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        double amp = starter.owner.chatState.getAmplitude();
        FileLogger.getInstance().log("SoundMeter Amplitude: " + amp, 'v', "Weyi-MTTextActivity.", false);
        // The int cast truncates toward zero, so an amplitude of 7.9 becomes level 7.
        starter.owner.audioRecordLevel = (int) amp;
        starter.owner.updateVolumeMeter(starter.owner.audioRecordLevel, starter.owner.audioRecordSeconds);
        // audioRecordSeconds keeps this reading, and the next tick passes it to updateVolumeMeter
        // as the previous level.
        starter.owner.audioRecordSeconds = starter.owner.audioRecordLevel;
    }
}
