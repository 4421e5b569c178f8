/*
 * Same shape as CallLogEntry: sessionId is taken from connection.requestId at construction and
 * reason starts empty.
 */
package com.galtevex.weyiandroid.libs;

public class CallLogItem {
final WeyiConnection connection;
public String sessionId;
public double durationSeconds;
public String reason;
public boolean completed;
public String startTime;
public String endTime;

public CallLogItem(WeyiConnection connection) {
this.connection = connection;
this.reason = "";
this.sessionId = connection.requestId;
}
}
