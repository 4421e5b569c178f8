/*
 * Callback with one no-argument completion notification.
 */
package com.galtevex.weyiandroid.listeners;

public interface VoidListener {
	void onDone();
}
