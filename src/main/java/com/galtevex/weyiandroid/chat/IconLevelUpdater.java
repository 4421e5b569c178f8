/*
 * Advances the play icon one step per call, e.g. level 1 shows the medium image and becomes 2,
 * level 3 shows low and wraps to 1; any other level changes nothing.
 */
package com.galtevex.weyiandroid.chat;

import com.galtevex.weyiandroid.customer.R;

class IconLevelUpdater implements Runnable {
	final IconCycleTask timerTask;

	IconLevelUpdater(IconCycleTask timerTask) {
		this.timerTask = timerTask;
	}

	public void run() {
		switch (timerTask.audioFile.iconLevel) {
			case 1:
				timerTask.audioFile.iconLevel = 2;
				timerTask.audioFile.audioIcon.setBackgroundResource(R.drawable.ic_audio_medium);
				break;
			case 2:
				timerTask.audioFile.iconLevel = 3;
				timerTask.audioFile.audioIcon.setBackgroundResource(R.drawable.ic_audio_high);
				break;
			case 3:
				timerTask.audioFile.iconLevel = 1;
				timerTask.audioFile.audioIcon.setBackgroundResource(R.drawable.ic_audio_low);
				break;
			default:
				break;
		}
	}
}
