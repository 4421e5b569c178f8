/*
 * One call log record; the constructor takes sessionId from the connection's requestId and starts
 * with an empty reason.
 */
package com.galtevex.weyiandroid.libs;

public class CallLogEntry {
final WeyiConnection connection;
public String sessionId;
public double durationSeconds;
public String reason;
public boolean completed;
public String startTime;
public String endTime;

public CallLogEntry(WeyiConnection connection) {
this.connection = connection;
this.reason = "";
this.sessionId = connection.requestId;
}
}
