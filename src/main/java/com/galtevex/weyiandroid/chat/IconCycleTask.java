/*
 * On each timer tick, posts an IconLevelUpdater to the UI thread, where the play icon may be
 * changed.
 */
package com.galtevex.weyiandroid.chat;

import java.util.TimerTask;

class IconCycleTask extends TimerTask {
	final AudioChatFile audioFile;

	IconCycleTask(AudioChatFile audioFile) {
		super();
		this.audioFile = audioFile;
	}

	public void run() {
		this.audioFile.activity.runOnUiThread(new IconLevelUpdater(this));
	}
}
