// Stand-in for the video call SDK's outgoing invite: the conversation starts on the main thread
// unless the invite is cancelled first.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class OutgoingInvite {
    private boolean cancelled;

    OutgoingInvite(final Set<String> invitees, final LocalMedia localMedia, final ConversationCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!cancelled) callback.onConversation(new Conversation(invitees, localMedia), null);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
