// Stand-in for the video call SDK's remote participant (plain stand-in for the other side's camera):
// once a listener is set it reports one video track, on the main thread.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

public class Participant {
    public interface Listener {
        void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack);

        void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack);

        void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack);

        void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack);

        void onTrackEnabled(Conversation conversation, Participant participant, MediaTrack mediaTrack);

        void onTrackDisabled(Conversation conversation, Participant participant, MediaTrack mediaTrack);
    }

    private final Conversation conversation;
    private final String identity;

    Participant(Conversation conversation, String identity) {
        this.conversation = conversation;
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void setParticipantListener(final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onVideoTrackAdded(conversation, Participant.this, new VideoTrack());
            }
        });
    }
}
