/*
 * Maps the AudioPlaybackCallback interface onto the ChatFragment's activeAudio and audioPlaying
 * fields, so audio chat items can ask about and update the player that is active.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;

class ConnectionStateAccessor implements AudioPlaybackCallback {
	final ChatFragment owner;
	ConnectionStateAccessor(ChatFragment chatFrag){
		owner=chatFrag;
	}
	@Override
	public boolean hasActivePlayer() {
		return this.owner.audioPlaying;
	}

	@Override
	public AudioChatFile getActivePlayer() {
		return this.owner.activeAudio;
	}
	@Override
	public void onPlaybackStarted(AudioChatFile player) {
		this.owner.activeAudio = player;
		this.owner.audioPlaying = true;
	}
	@Override
	public void onPlaybackStopped(AudioChatFile player) {
		// The stopped player stays recorded as activeAudio; only the playing flag is cleared.
		this.owner.activeAudio = player;
		this.owner.audioPlaying = false;
	}
}
