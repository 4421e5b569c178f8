/*
 * Receives the reply to the client-name PUT: the request goes to the owner's logRequest, a 403
 * invalid-token reply is passed to the owner's handleInvalidToken, and any other reply ends
 * without further action. A failed transfer is written to the file log as an error.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

class ClientNameCallback implements ResponseListener {
	final ClientProfileManager owner;
	
	ClientNameCallback(ClientProfileManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResponse(int responseCode, String response) {
		owner.logRequest(responseCode, response, "Client/Name", HttpMethod.PUT);
		if (owner.handleInvalidToken(responseCode, response)) {
			return;
		}

		if (responseCode == 200) {
			return;
		}
	}

	@Override
	public void onResponseCode(int responseCode) {
		
	}

	@Override
	public void onError(String errorMessage) {
		FileLogger.getInstance().log(
				"updateClientName failed: " + errorMessage, 'e',
				"Weyi-WeyiProfile....", true);
	}
}
