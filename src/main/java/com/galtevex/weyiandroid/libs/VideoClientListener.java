/*
 * Receives VideoClient results: onReady after Conversations setup, onConnected once a valid
 * manager exists, and onError with a message otherwise.
 */
package com.galtevex.weyiandroid.libs;

public interface VideoClientListener {
	public void onReady();
	public void onError(String errMsg);
	public void onConnected();
}
