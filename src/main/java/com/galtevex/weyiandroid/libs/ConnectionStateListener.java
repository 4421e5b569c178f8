/*
 * Mirrors call progress onto WeyiConnection. One handler sets Calling and reports the accepted
 * provider; another sets Connected and stamps callStartTime. Both ending handlers stop polling,
 * append a CallLogEntry with UTC times and duration to callRecords, set CallFinished and reset
 * callStartTime to 0. The no-error ending marks the entry completed and calls
 * callDisconnected(true), while the error ending stores the message as the reason and reports
 * onConnectionClosed.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Connection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

// Follows the Twilio call state and records a call log entry when the call ends.
class ConnectionStateListener implements com.twilio.client.b {
    final WeyiConnection connection;

    ConnectionStateListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void a(Connection conn) {
        connection.state = CallState.Calling;
        connection.eventListener.onProviderAccepted(connection.connectionInstance, connection.confirmedProvider);
        connection.notifyCalling();
    }

    @Override
    public void b(Connection conn) {
        connection.state = CallState.Connected;
        // The ending handlers use this stamp to derive the start time and duration.
        connection.callStartTime = System.currentTimeMillis();
        connection.eventListener.onConnectionReady(connection.connectionInstance);
    }

    @Override
    public void c(Connection conn) {
        if (connection.pollTimer != null) {
            connection.pollTimer.cancel();
        }
        CallLogEntry entry = new CallLogEntry(connection);
        // If callStartTime is 0, as it is after any earlier ending, the start formats as
        // 1970-01-01T00:00:00Z and the duration spans all epoch milliseconds up to now.
        Date startDate = new Date(connection.callStartTime);
        // The pattern writes a literal Z after the time, so the zone is set to UTC to make that
        // suffix true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = format.format(startDate);
        long now = System.currentTimeMillis();
        String end = format.format(new Date(now));
        entry.startTime = start;
        entry.endTime = end;
        // Example: a start of 1,000,000 ms and an end of 1,065,500 ms give 65,500 / 1000 = 65.5
        // seconds.
        entry.durationSeconds = (double)(now - connection.callStartTime) / 1000.0D;
        entry.sessionId = connection.requestId;
        entry.reason = "";
        entry.completed = true;
        // The list is created on first use; later entries are appended to the same list.
        if (connection.callRecords != null) {
            connection.callRecords.add(entry);
        } else {
            connection.callRecords = new ArrayList();
            connection.callRecords.add(entry);
        }

        // This is read before the state is overwritten below, so onCallEnded fires only if
        // the call was not already finished.
        if (connection.state != CallState.CallFinished) {
            connection.eventListener.onCallEnded(connection.connectionInstance);
        }

        connection.state = CallState.CallFinished;
        connection.callStartTime = 0L;
        // State and callStartTime are already CallFinished and 0 when this runs.
        connection.callDisconnected(true);
    }

    @Override
    public void a(Connection conn, int errorCode, String errorMessage) {
        if (connection.pollTimer != null) {
            connection.pollTimer.cancel();
        }

        CallLogEntry entry = new CallLogEntry(connection);
        Date startDate = new Date(connection.callStartTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = format.format(startDate);
        long now = System.currentTimeMillis();
        String end = format.format(new Date(now));
        entry.startTime = start;
        entry.endTime = end;
        entry.durationSeconds = (double)(now - connection.callStartTime) / 1000.0D;
        entry.sessionId = connection.requestId;
        entry.reason = errorMessage;
        entry.completed = false;
        if (connection.callRecords != null) {
            connection.callRecords.add(entry);
        } else {
            connection.callRecords = new ArrayList();
            connection.callRecords.add(entry);
        }

        // The error ending sets CallFinished without checking the earlier state, reports
        // onConnectionClosed rather than onCallEnded, and does not call callDisconnected.
        connection.state = CallState.CallFinished;
        connection.callStartTime = 0L;
        connection.eventListener.onConnectionClosed(connection.connectionInstance);
    }
}
