/*
 * Reacts to events of the active conversation. Each joined participant gets a track listener and
 * is kept in itemList, while a failed join or a departure clears that list and disconnects the
 * conversation. When the conversation ends, it stops pollTimer, builds a CallLogItem with UTC
 * start and end times and a duration in seconds, appends it to videoRecords and marks the call
 * CallFinished. Each event is also passed to lastRenderer when one is set.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.conversations.Conversation;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class ConversationEventListener implements Conversation.Listener {
    private final WeyiConnection connection;

    ConversationEventListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onParticipantConnected(Conversation conversation, Participant participant) {
        Log.i(connection.logTag, "onParticipantAdded " + participant.getIdentity());
        participant.setParticipantListener(connection.createParticipantListener());

        connection.itemList.add(participant);

        if (connection.lastRenderer != null) {
            connection.lastRenderer.onParticipantConnected(conversation, participant);
        }
    }

    @Override
    public void onFailedToConnectParticipant(Conversation conversation, Participant participant, TwilioConversationsException e) {
        Log.i(connection.logTag, "onFailToConnectParticipant " + participant.getIdentity());
        if (connection.itemList.size() > 0) connection.itemList.clear();
        // A single failed participant ends the whole conversation, not only that participant's
        // part.
        if (connection.conversation != null) connection.conversation.disconnect();
        if (connection.lastRenderer != null)
            connection.lastRenderer.onParticipantError(conversation, participant, e);
    }

    @Override
    public void onParticipantDisconnected(Conversation conversation, Participant participant) {
        Log.i(connection.logTag, "onParticipantDisconnected " + participant.getIdentity());
        if (connection.itemList.size() > 0) connection.itemList.clear();
        if (connection.conversation != null) connection.conversation.disconnect();
        if (connection.lastRenderer != null)
            connection.lastRenderer.onParticipantDisconnected(conversation, participant);
    }

    @Override
    public void onConversationEnded(Conversation conversation, TwilioConversationsException e) {
        if (e != null) {
            Log.i(connection.logTag, "onConversationEnded " + e.getMessage());
        } else {
            Log.i(connection.logTag, "onConversationEnded ");
        }
        if (connection.pollTimer != null) {
            // The timer is cancelled and nulled, so no scheduled task runs after the call is over
            // and later code finds no timer.
            connection.pollTimer.cancel();
            connection.pollTimer = null;
        }
        if (connection.itemList.size() > 0) connection.itemList.clear();
        connection.conversation = null;
        if (connection.lastRenderer != null)
            connection.lastRenderer.onConversationError(conversation, e);
        CallLogItem item = new CallLogItem(connection);
        Log.i(connection.logTag, "End time,startCalltime:" + String.valueOf(connection.videoStartTime));
        Date startTime = new Date(connection.videoStartTime);
        // The Z is a quoted literal rather than a zone pattern, so the setTimeZone call below is
        // what makes the text UTC.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = timeFormat.format(startTime);
        long endTime = System.currentTimeMillis();
        Date endTimeObj = new Date(endTime);
        String end = timeFormat.format(endTimeObj);
        item.startTime = start;
        item.endTime = end;
        // Milliseconds are divided by 1000.0 to give fractional seconds, e.g. a start at 10000 and
        // an end at 95500 give 85.5.
        item.durationSeconds = (endTime - connection.videoStartTime) / 1000.0;
        item.sessionId = connection.requestId;
        item.reason = "";
        item.completed = true;
        // videoRecords is created on first use, so the item is kept even when the list was never
        // set up.
        if (connection.videoRecords != null) connection.videoRecords.add(item);
        else {
            connection.videoRecords = new ArrayList<>();
            connection.videoRecords.add(item);
        }
        // The state check keeps onCallEnded from firing twice if the conversation ends again while
        // already CallFinished, but the record above is still added each time.
        if (connection.state != CallState.CallFinished)
            connection.eventListener.onCallEnded(connection.connectionInstance);
        connection.state = CallState.CallFinished;
        connection.videoStartTime = 0;
        // Reported once per end, as the last step.
        connection.videoDisconnected(true);
    }
}
