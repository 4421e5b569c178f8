/*
 * Routes a click on a bound play button to togglePlayback on its AudioChatFile.
 */
package com.galtevex.weyiandroid.chat;

import android.view.View;

class AudioClickListener implements View.OnClickListener {
	final AudioChatFile audioFile;

	AudioClickListener(AudioChatFile audioFile) {
		this.audioFile = audioFile;
	}

	public void onClick(View v) {
		audioFile.togglePlayback();
	}
}
