/*
 * Turns the server reply to TwilioClient's capability-token request into a ready or failed Device.
 * A 200 reply with a non-null Token creates the client's Device when there is none, or passes the
 * token to an existing offline device. The listener then gets onReady with that device, or
 * onError. A null body, a non-200 status, a missing Token or a transport error each end in
 * onError.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;
import com.twilio.client.Twilio;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class CapabilityTokenCallback implements ResponseListener{

	final TwilioClient client;

	CapabilityTokenCallback(TwilioClient client){
		this.client = client;
	}


	@Override
	public void onResponse(int status, String response) {
		if (response == null){
			this.client.listener.onError();
		} else if (status == 200) { // successfully retrieve capability token
        	JsonBuilder parser = new JsonBuilder(this.client.context);
        	JSONObject jObj = (JSONObject)parser.parseJson(response);
        	String token = new String("");
        	if (!jObj.isNull("Token")){
        		try {
					token = jObj.getString("Token");
				} catch (JSONException e) {
					this.client.listener.onError();
				}
	            // The new device is stored on the client first, so a later ensureDevice finds and
	            // reuses it.
	            if (this.client.device == null) {
	            	this.client.device = Twilio.createDevice(token, null);
	                if (this.client.device == null) {
	                	this.client.listener.onError();
	                } else {
	                	this.client.listener.onReady(this.client.device);
	                }
	            } else { // device already created
	                // An existing device in any other state is left untouched, and the listener
	                // hears nothing from this call.
	                if (this.client.device.getState() == Device.State.OFFLINE) { // device offline
	                	this.client.device.updateCapabilityToken(token);
	                    if (this.client.device.getState() != Device.State.READY) {
	                    	this.client.listener.onError();
	                    } else {
	                    	this.client.listener.onReady(this.client.device);
	                    }
	                }
	            }
        	} else {
        		this.client.listener.onError();
        	}
		} else {
			this.client.listener.onError();
		}
		
	}

	@Override
	public void onResponseCode(int status) {}

	@Override
	public void onError(String message) {
		FileLogger.getInstance().log("RetrieveCapabilityToken onError: " + message, 'e', "Weyi-TwilioClient...", true);
		this.client.listener.onError();
	}

}
