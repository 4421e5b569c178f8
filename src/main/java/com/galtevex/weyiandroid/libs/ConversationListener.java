/*
 * Declares the callbacks a video conversation screen implements to follow a Twilio conversation.
 * They cover errors on the conversation or on a participant, and participants connecting or
 * disconnecting. They also cover the local video track being added, failing or removed, and remote
 * media, audio and video tracks being added or removed. Each callback except the local-media ones
 * carries the Conversation and Participant involved. The local-media callbacks carry the
 * LocalMedia and its LocalVideoTrack.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsException;
import com.twilio.conversations.VideoTrack;

public interface ConversationListener {
	
    void onConversationError(Conversation conversation, TwilioConversationsException e);
    
    void onParticipantConnected(Conversation conversation, Participant participant);
    
    void onParticipantDisconnected(Conversation conversation, Participant participant);

    void onParticipantError(Conversation conversation, Participant participant, TwilioConversationsException e);
    
    void onLocalMediaAdded(LocalMedia localMedia, LocalVideoTrack track);
    
    void onLocalMediaError(LocalMedia localMedia, LocalVideoTrack track, TwilioConversationsException e);
    
    void onLocalMediaRemoved(LocalMedia localMedia, LocalVideoTrack track);
    
    void onMediaTrackAdded(Conversation conversation, Participant participant, MediaTrack track);
    
    void onMediaTrackRemoved(Conversation conversation, Participant participant, MediaTrack track);
    
    void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack);
    
    void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack);
    
    void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack);
    
    void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack);
    
}
