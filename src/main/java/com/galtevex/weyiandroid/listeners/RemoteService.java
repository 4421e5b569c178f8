/*
 * Binder interface exposing connection state, a status string and running state.
 */
package com.galtevex.weyiandroid.listeners;

import android.os.IInterface;

public interface RemoteService extends IInterface {
	boolean isConnected();
	String getStatus();
	boolean isRunning();
}
