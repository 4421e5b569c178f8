// Stand-in for the video call SDK's conversation (plain stand-in for a call service): once its
// listener is set, each invitee joins; disconnect ends it. Events come on the main thread.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class Conversation {
    public interface Listener {
        void onParticipantConnected(Conversation conversation, Participant participant);

        void onFailedToConnectParticipant(Conversation conversation, Participant participant, TwilioConversationsException e);

        void onParticipantDisconnected(Conversation conversation, Participant participant);

        void onConversationEnded(Conversation conversation, TwilioConversationsException e);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LocalMedia localMedia;
    private final Set<String> invitees;
    private Listener listener;
    private boolean ended;

    Conversation(Set<String> invitees, LocalMedia localMedia) {
        this.invitees = invitees;
        this.localMedia = localMedia;
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    /**
     * Setting the listener joins every invitee on the next main-loop pass, unlike the SDK, where
     * participants join only after accepting. No invitee ever fails or leaves.
     */
    public void setConversationListener(final Listener listener) {
        this.listener = listener;
        main.post(new Runnable() {
            public void run() {
                for (String identity : invitees) {
                    if (!ended) listener.onParticipantConnected(Conversation.this, new Participant(Conversation.this, identity));
                }
            }
        });
    }

    public void disconnect() {
        if (ended) return;
        ended = true;
        main.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onConversationEnded(Conversation.this, null);
            }
        });
    }
}
