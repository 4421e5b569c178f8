/*
 * Logs each remote participant's track events with that participant's identity and forwards them
 * to connection.lastRenderer if one is set. Added and removed video and audio tracks map to the
 * matching renderer calls. Enabling or disabling a track is reported as onMediaTrackAdded or
 * onMediaTrackRemoved. Nothing here changes connection state, so the renderer is the only receiver
 * of these events.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.VideoTrack;

class ParticipantTrackListener implements Participant.Listener {
    private final WeyiConnection connection;

    ParticipantTrackListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack) {
        Log.i(connection.logTag, "onVideoTrackAdded " + participant.getIdentity());
        // With no renderer, the event is only logged and lost, and renderers set afterwards are
        // not told of tracks already added.
        if (connection.lastRenderer != null) connection.lastRenderer.onVideoTrackAdded(conversation, participant, videoTrack);
    }

    @Override
    public void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack) {
        Log.i(connection.logTag, "onVideoTrackRemoved " + participant.getIdentity());
        if (connection.lastRenderer != null) connection.lastRenderer.onVideoTrackRemoved(conversation, participant, videoTrack);
    }

    @Override
    public void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack) {
        Log.i(connection.logTag, "onAudioTrackAdded " + participant.getIdentity());
        if (connection.lastRenderer != null) connection.lastRenderer.onAudioTrackAdded(conversation, participant, audioTrack);
    }

    @Override
    public void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack) {
        Log.i(connection.logTag, "onAudioTrackRemoved " + participant.getIdentity());
        if (connection.lastRenderer != null) connection.lastRenderer.onAudioTrackRemoved(conversation, participant, audioTrack);
    }

    @Override
    public void onTrackEnabled(Conversation conversation, Participant participant, MediaTrack mediaTrack) {
        Log.i(connection.logTag, "onTrackEnabled " + participant.getIdentity());
        // Enabling a track, audio or video, is passed on as onMediaTrackAdded with the generic
        // MediaTrack.
        if (connection.lastRenderer != null) connection.lastRenderer.onMediaTrackAdded(conversation, participant, mediaTrack);
    }

    @Override
    public void onTrackDisabled(Conversation conversation, Participant participant, MediaTrack mediaTrack) {
        Log.i(connection.logTag, "onTrackDisabled " + participant.getIdentity());
        // Disabling is the counterpart and is sent as onMediaTrackRemoved.
        if (connection.lastRenderer != null) connection.lastRenderer.onMediaTrackRemoved(conversation, participant, mediaTrack);
    }
}
