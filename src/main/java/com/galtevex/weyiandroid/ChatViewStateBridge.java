/*
 * Lets playback code read and update the owning fragment's audio state through the
 * AudioPlaybackCallback interface. That state is audioChatFile and the audioPlaying flag, so
 * callers can ask which file is active and report starts and stops.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;

class ChatViewStateBridge implements AudioPlaybackCallback
{
	final TextChatFragment owner;
	
	ChatViewStateBridge(TextChatFragment owner)
	{
		this.owner=owner;
	}
	
    @Override
    public boolean hasActivePlayer()
    {
        return owner.audioPlaying;
    }

    @Override
    public AudioChatFile getActivePlayer()
    {
        return owner.audioChatFile;
    }

    @Override
    public void onPlaybackStarted(AudioChatFile file)
    {
        // A start replaces whatever file was held before and marks playback active.
        owner.audioChatFile = file;
        owner.audioPlaying = true;
    }

    @Override
    public void onPlaybackStopped(AudioChatFile file)
    {
        // The stopped file stays as audioChatFile; only the flag marks it inactive.
        owner.audioChatFile = file;
        owner.audioPlaying = false;
    }
}
