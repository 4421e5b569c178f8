/*
 * Gives audio code read and write access to the owner's playback state. The started or stopped
 * AudioChatFile is stored in audioRecorder, and isRecording says whether playback is running.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;

class SelectionStateHolder implements AudioPlaybackCallback {
    final TextChatDialogFragment owner;

    SelectionStateHolder(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasActivePlayer() {
        return owner.isRecording;
    }

    @Override
    public AudioChatFile getActivePlayer() {
        return owner.audioRecorder;
    }

    @Override
    public void onPlaybackStarted(AudioChatFile chatFile) {
        owner.audioRecorder = chatFile;
        owner.isRecording = true;
    }

    @Override
    public void onPlaybackStopped(AudioChatFile chatFile) {
        // The stopped file stays in audioRecorder, so getActivePlayer can return a file while
        // hasActivePlayer is false.
        owner.audioRecorder = chatFile;
        owner.isRecording = false;
    }
}
