/*
 * Gives the conversations client a listener with five callbacks, covering starting, stopping or
 * failing to listen and incoming or cancelled invites. Each has an empty body, so these events
 * change no connection state. The stored connection is read by none of them.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

class InvitesListener implements TwilioConversationsClient.Listener {
final WeyiConnection connection;

InvitesListener(WeyiConnection connection) {
this.connection = connection;
}

@Override
public void onStartListeningForInvites(TwilioConversationsClient client) {
}

@Override
public void onStopListeningForInvites(TwilioConversationsClient client) {
}

@Override
public void onFailedToStartListening(TwilioConversationsClient client, TwilioConversationsException exception) {
}

@Override
public void onIncomingInvite(TwilioConversationsClient client, IncomingInvite invite) {
}

@Override
public void onIncomingInviteCancelled(TwilioConversationsClient client, IncomingInvite invite) {
}
}
