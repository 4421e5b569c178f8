/*
 * Events a WeyiConnection reports through its eventListener: provider list updates, acceptance and
 * selection, call connection and ending, errors and session expiry.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

public interface WeyiConnectionCallback {
    void onConnectionReady(WeyiConnection connection);

    void onProviderAccepted(WeyiConnection connection, Place provider);

    void onConnectionResult(WeyiConnection connection, boolean result);

    void onProvidersUpdated(ArrayList<Place> providers);

    void onConnectionClosed(WeyiConnection connection);

    void onConnectionFinished(WeyiConnection connection, boolean success);

    void onProviderSelected(Place provider);

    void onCallEnded(WeyiConnection connection);

    void onProviderRejected(Place provider);

    void onWaitingMessage(String message);

    /**
     * Each reply listener here passes an empty string, except the provider-list transport error,
     * which passes its message.
     */
    void onError(String message);

    void onNoProviders();

    void onCallCancelled();

    void onAcceptFailed();

    void onCallConnected();

    void onListenerOffline();

    void onListenerOnline();

    /**
     * Reply listeners call this for a non-200 reply whose body has Id 2.
     */
    void onSessionExpired();
}
