/*
 * Handles the reply to a finish-block request and either starts the next text block or ends the
 * session. Every outcome clears the session's finished flag first. A 200 reply with a TextBlockId
 * begins that block. A body that is not a JSON object, a missing TextBlockId, a non-200 status or
 * a transport error calls onSessionEnded.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class FinishBlockCallback implements ResponseListener {

	final TextSession session;

	FinishBlockCallback(TextSession session){
		this.session = session;
	}


	@Override
	public void onResponse(int status, String response) {
		if (status == 200){
			this.session.finished = false;
			JsonBuilder parser = new JsonBuilder(this.session.context);
			Object parsed = parser.parseJson(response);
			if (!(parsed instanceof JSONObject)){
				this.session.listener.onSessionEnded();
				return;
			}
			JSONObject jObj = (JSONObject)parsed;
			if (!jObj.isNull("TextBlockId")){
				try {
					// For example, a reply of {"TextBlockId": 12} calls beginTextBlock(12).
					this.session.beginTextBlock(jObj.getInt("TextBlockId"));
				} catch (JSONException e) {
					// A malformed TextBlockId is only logged. Neither beginTextBlock nor
					// onSessionEnded is called.
					this.session.logError(e, null, false, false);
				}
			}else{
				this.session.listener.onSessionEnded();
			}
		}else{
			this.session.finished = false;
			this.session.listener.onSessionEnded();
		}
	}

	@Override
	public void onResponseCode(int status) {}

	@Override
	public void onError(String message) {
		FileLogger.getInstance().log("finishABlock onError: " + message, 'e', "Weyi-TextSession....", true);
		this.session.finished = false;
		this.session.listener.onSessionEnded();
	}

}
