/*
 * Reports the server's answer to an end-session request to the session's listener. Status 200
 * becomes onBlockFinished with session.self. Any other status, or a transport error, becomes
 * onSessionError, and the transport error is also written to the file log.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class EndSessionCallback implements ResponseListener{

	final TextSession session;

	EndSessionCallback(TextSession session){
		this.session = session;
	}


	@Override
	public void onResponse(int status, String response) {
		if (status != 200) {
			this.session.listener.onSessionError();
		} else {
			this.session.listener.onBlockFinished(this.session.self);
		}
	}

	@Override
	public void onResponseCode(int status) {}

	@Override
	public void onError(String message) {
		FileLogger.getInstance().log("endTextSession onError: " + message, 'e', "Weyi-TextSession....", true);
		this.session.listener.onSessionError();
	}

}
