/*
 * When the MediaPlayer reaches the end of a clip, stops the icon timer, resets the icon to low,
 * tells the callback, and releases the player so the next startPlayback creates a new one.
 */
package com.galtevex.weyiandroid.chat;

import android.media.MediaPlayer;

import com.galtevex.weyiandroid.customer.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioChatFile audioFile;

	PlaybackCompletionListener(AudioChatFile audioFile) {
		this.audioFile = audioFile;
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		audioFile.playTimer.cancel();
		audioFile.audioIcon.setBackgroundResource(R.drawable.ic_audio_low);
		if (audioFile.listener != null) {
			audioFile.listener. onPlaybackStopped(audioFile.self);
		}
		audioFile.player.release();
		audioFile.player = null;
		audioFile.playing = false;
	}
}
