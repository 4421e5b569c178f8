// Stand-in for the video call SDK's client (plain stand-in for a call service): it listens once
// asked to, and invites start a conversation with the invitees. Events come on the main thread.
package com.twilio.conversations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twilio.common.AccessManager;

import java.util.Set;

public class TwilioConversationsClient {
    public interface Listener {
        void onStartListeningForInvites(TwilioConversationsClient client);

        void onStopListeningForInvites(TwilioConversationsClient client);

        void onFailedToStartListening(TwilioConversationsClient client, TwilioConversationsException e);

        void onIncomingInvite(TwilioConversationsClient client, IncomingInvite invite);

        void onIncomingInviteCancelled(TwilioConversationsClient client, IncomingInvite invite);
    }

    private static boolean initialized;
    private Listener listener;
    private boolean listening;
    private AudioOutput audioOutput = AudioOutput.SPEAKERPHONE;

    private TwilioConversationsClient(Listener listener) {
        this.listener = listener;
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static TwilioConversationsClient create(AccessManager accessManager, Listener listener) {
        return accessManager == null || accessManager.isExpired() ? null : new TwilioConversationsClient(listener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAudioOutput(AudioOutput output) {
        audioOutput = output;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Always reports success on the main thread and never delivers invites; the SDK registers with
     * the service and can fail through onFailedToStartListening.
     */
    public void listen() {
        listening = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onStartListeningForInvites(TwilioConversationsClient.this);
            }
        });
    }

    /**
     * Starts the conversation without the invitees accepting, unlike the SDK.
     */
    public OutgoingInvite inviteToConversation(Set<String> invitees, LocalMedia localMedia, ConversationCallback callback) {
        return new OutgoingInvite(invitees, localMedia, callback);
    }
}
