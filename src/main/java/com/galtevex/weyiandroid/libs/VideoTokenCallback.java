/*
 * Handles the server reply to VideoClient's token request. A 200 reply with a Token stores it on
 * the client. It then creates the AccessManager, reporting onError if create gives null or an
 * expired manager, or passes the token to the existing manager's updateToken. A null body, another
 * status or a missing Token reports "API Call Failed", and a JSON error reports its message.
 * Transport errors are only written to the file log.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.common.AccessManager;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class VideoTokenCallback implements ResponseListener{

	final VideoClient client;

	VideoTokenCallback(VideoClient client){
		this.client = client;
	}


	@Override
	public void onResponse(int status, String response) {
		if (response == null){
			if (this.client.listener != null)
				this.client.listener.onError("API Call Failed");
		} else if (status == 200) { // successfully retrieve video token
        	JsonBuilder parser = new JsonBuilder(this.client.context);
        	JSONObject jObj = (JSONObject)parser.parseJson(response);
        	if (!jObj.isNull("Token")){
        		try {
					this.client.token = jObj.getString("Token");
					if (this.client.accessManager == null){
						this.client.accessManager = AccessManager.create(this.client.context, this.client.token, this.client.accessListener);
						// On success nothing is reported here; onConnected comes only from
						// AccessTokenListener.onTokenUpdated or a later connectAccessManager.
						if (this.client.accessManager != null && !this.client.accessManager.isExpired()) {
						} else {
							if (this.client.listener != null)
								this.client.listener.onError("Unknown Error");
						}
					} else {
						this.client.accessManager.updateToken(this.client.token);
					}
				} catch (JSONException e) {
					if (this.client.listener != null)
						this.client.listener.onError(e.getLocalizedMessage());
				}
        	} else {
        		if (this.client.listener != null)
        			this.client.listener.onError("API Call Failed");
        	}
		} else {
			if (this.client.listener != null)
				this.client.listener.onError("API Call Failed");
		}
		
	}

	@Override
	public void onResponseCode(int status) {}

	@Override
	public void onError(String message) {
		FileLogger.getInstance().log("RetrieveCapabilityToken onError: " + message, 'e', "Weyi-TwilioClient...", true);
	}

}
