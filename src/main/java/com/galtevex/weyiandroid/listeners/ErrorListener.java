/*
 * Base callback with a single onError carrying a message string.
 */
package com.galtevex.weyiandroid.listeners;

public interface ErrorListener {
	void onError(String message);
}
