/*
 * Lets AudioChatFile ask for the active clip and report playback start and stop.
 */
package com.galtevex.weyiandroid.chat;

public interface AudioPlaybackCallback {
	AudioChatFile getActivePlayer();
	boolean hasActivePlayer();
	void onPlaybackStarted(AudioChatFile dataSource);
	void onPlaybackStopped(AudioChatFile dataSource);
}
