/*
 * Relays AccessManager callbacks to the owning VideoClient's listener. A token update that leaves
 * the token valid reports onConnected. An update that leaves it expired, or a manager error,
 * reports onError. Each call is skipped when no listener is set, and onTokenExpired does nothing.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.common.AccessManager;

class AccessTokenListener implements AccessManager.Listener {

	final VideoClient client;

	AccessTokenListener(VideoClient client){
		this.client = client;
	}


	@Override
	public void onTokenExpired(AccessManager accessManager) {}

	@Override
	public void onTokenUpdated(AccessManager accessManager) {
		if (!accessManager.isExpired()) {
			if (this.client.listener != null){
				Log.i("WEYIConnecting", "manager creat 3");
				this.client.listener.onConnected();
			}
		} else {
			if (this.client.listener != null)
				this.client.listener.onError("Unknown Error");
		}
	}

	@Override
	public void onError(AccessManager accessManager, String message) {
		if (this.client.listener != null)
			this.client.listener.onError(message);
	}

}
