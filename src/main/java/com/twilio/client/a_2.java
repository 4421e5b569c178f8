/*
 * Declares four constants, PENDING, CONNECTING, CONNECTED and DISCONNECTED, with ordinals 0 to 3.
 */
package com.twilio.client;

public enum a_2 {
    PENDING,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
