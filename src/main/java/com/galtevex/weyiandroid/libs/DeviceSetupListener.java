/*
 * Chooses the next step once the device is ready. If any call record is stored, it calls
 * callAgain; if none is, it starts a new call process. A device error fails the call.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

class DeviceSetupListener implements TwilioClientListener {
    private final WeyiConnection connection;

    DeviceSetupListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReady(Device device) {
        if (connection.callRecords != null && connection.callRecords.size() > 0) {
            connection.callAgain();
        } else {
            connection.startCallProcess();
        }
    }

    @Override
    public void onError() {
        connection.failCall();
    }
}
