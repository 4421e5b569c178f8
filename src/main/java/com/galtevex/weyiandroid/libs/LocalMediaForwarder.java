/*
 * Passes local video track events straight to connection.lastRenderer. When no renderer is set,
 * the event is dropped rather than queued, so a renderer set later does not learn of tracks added
 * before it.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.TwilioConversationsException;

class LocalMediaForwarder implements LocalMedia.Listener {
    private final WeyiConnection connection;

    LocalMediaForwarder(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack localVideoTrack) {
        // lastRenderer is read at each event, so whichever renderer is current at that moment
        // receives it.
        if (connection.lastRenderer != null) connection.lastRenderer.onLocalMediaAdded(localMedia, localVideoTrack);
    }

    @Override
    public void onLocalVideoTrackRemoved(LocalMedia localMedia, LocalVideoTrack localVideoTrack) {
        if (connection.lastRenderer != null) connection.lastRenderer.onLocalMediaRemoved(localMedia, localVideoTrack);
    }

    @Override
    public void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack localVideoTrack, TwilioConversationsException e) {
        if (connection.lastRenderer != null) connection.lastRenderer.onLocalMediaError(localMedia, localVideoTrack, e);
    }
}
