/*
 * Audio playback callback that keeps in the fragment's audioRecorder and isRecording fields the
 * AudioChatFile last reported and whether it is playing.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;

class PendingAudioHolder implements AudioPlaybackCallback {
    final TextChatFragment2 fragment;

    PendingAudioHolder(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public boolean hasActivePlayer() {
        // Reports only the isRecording flag, which the start and stop callbacks below set.
        if (fragment.isRecording) {
            return true;
        }
        return false;
    }

    @Override
    public AudioChatFile getActivePlayer() {
        return fragment.audioRecorder;
    }

    @Override
    public void onPlaybackStarted(AudioChatFile audioFile) {
        fragment.audioRecorder = audioFile;
        fragment.isRecording = true;
    }

    @Override
    public void onPlaybackStopped(AudioChatFile audioFile) {
        // The stopped file stays stored as audioRecorder; only the flag is cleared.
        fragment.audioRecorder = audioFile;
        fragment.isRecording = false;
    }
}
