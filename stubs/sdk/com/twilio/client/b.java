// Stand-in for the voice call SDK's connection listener (obfuscated name as the app writes it):
// a = connecting, b = connected, c = disconnected, a(conn, code, message) = disconnected with an error.
package com.twilio.client;

public interface b {
    void a(Connection connection);

    void b(Connection connection);

    void c(Connection connection);

    void a(Connection connection, int errorCode, String errorMessage);
}
