// Stand-in for the video call SDK's local media: holds the local camera tracks and the mute flag;
// an added track is reported to the listener on the main thread.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalMedia {
    public interface Listener {
        void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack track);

        void onLocalVideoTrackRemoved(LocalMedia localMedia, LocalVideoTrack track);

        void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack track, TwilioConversationsException e);
    }

    private final Listener listener;
    private final List<LocalVideoTrack> tracks = new ArrayList<>();
    private boolean muted;

    public LocalMedia(Listener listener) {
        this.listener = listener;
    }

    public void addLocalVideoTrack(final LocalVideoTrack track) {
        tracks.add(track);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onLocalVideoTrackAdded(LocalMedia.this, track);
            }
        });
    }

    public List<LocalVideoTrack> getLocalVideoTracks() {
        return tracks;
    }

    public void mute(boolean on) {
        muted = on;
    }
}
