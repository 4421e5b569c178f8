/*
 * Receives the outcome of TwilioClient's device setup: onReady with a usable Device, or onError.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

public interface TwilioClientListener {
	public void onError();
	public void onReady(Device client);
}
