/*
 * Completes TwilioClient.init after Twilio.initialize. Success, or an error whose message says
 * initialize was already called, sets deviceReady and runs ensureDevice. Any other error is
 * logged, clears deviceReady and calls the listener's onError.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Twilio;

class TwilioSetupListener implements Twilio.InitListener {

	final TwilioClient client;

	TwilioSetupListener (TwilioClient client){
		this.client = client;
	}

	@Override
	public void onInitialized() {
		this.client.deviceReady = true;
		this.client.ensureDevice();
	}

	@Override
	public void onError(Exception e) {
		this.client.logError(e, null, false, false);
		if (e.getMessage().contains("Twilio.initialize() already called")) {
			this.client.deviceReady = true;
			this.client.ensureDevice();
		} else {
			this.client.deviceReady = false;
			this.client.listener.onError();
		}
	}

}
