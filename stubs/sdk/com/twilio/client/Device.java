// Stand-in for the voice call SDK's device (plain stand-in for a call service): READY while it holds a
// capability token, OFFLINE without one; it opens connections and closes them all.
package com.twilio.client;

import com.twilio.common.internal.NativeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device extends NativeObject {
    public enum State { OFFLINE, READY }

    private String token;
    private final List<Connection> connections = new ArrayList<>();

    Device(String capabilityToken) {
        token = capabilityToken;
    }

    public State getState() {
        return token == null || token.isEmpty() || isDisposed ? State.OFFLINE : State.READY;
    }

    public void updateCapabilityToken(String capabilityToken) {
        token = capabilityToken;
    }

    /** Opens a call to parameters' "To"; the listener hears connecting, then connected. */
    public Connection connect(Map<String, String> parameters, b listener) {
        checkDisposed();
        Connection c = new Connection(listener);
        connections.add(c);
        return c;
    }

    public void disconnectAll() {
        for (Connection c : new ArrayList<>(connections)) c.disconnect();
        connections.clear();
    }

    @Override
    public void dispose() {
        disconnectAll();
        isDisposed = true;
    }
}
