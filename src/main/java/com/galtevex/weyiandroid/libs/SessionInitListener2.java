/*
 * Handles the reply to the StartSession request made by TextSession.startSession. On success it
 * writes the session and block ids into the owning TextSession, opens the first block and starts
 * polling. A non-200 status, a transport error or a JSON error each end in the listener's
 * onSessionStarted.
 */
package com.galtevex.weyiandroid.libs;

import java.net.HttpURLConnection;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class SessionInitListener2 implements ResponseListener {
	final TextSession owner;
	
	SessionInitListener2(TextSession owner){ this.owner = owner; }
	
	public void onResponseCode(int responseCode) { /* unused */ }

	public void onResponse(int responseCode, String responseBody) {
		if(responseCode != HttpURLConnection.HTTP_OK){
			this.owner.listener.onSessionStarted();
		}else{
			JsonBuilder builder = new JsonBuilder(this.owner.context);
			JSONObject resJson = (JSONObject) builder.parseJson(responseBody);
			// A 200 reply with a null or missing TextSessionId changes nothing and notifies no
			// listener.
			if(!resJson.isNull("TextSessionId")){
				this.owner.listener.onBlockStarted(this.owner.self);
				
				try{
					// Both ids must be stored before beginTextBlock, because the new
					// MediaSendBatch is built from textSessionId.
					this.owner.textSessionId = resJson.getInt("TextSessionId");
		        	this.owner.textBlockId = resJson.getInt("TextBlockId");
		        	
		        	this.owner.beginTextBlock(this.owner.textBlockId);
		
		        	this.owner.pollTimer = new Timer();
		    		// The first poll runs 3000 ms after scheduling, then every 3000 ms. The task
		    		// is given this listener, not the session.
		    		this.owner.pollTimer.schedule(new PollTimerTask(this), 3000, 3000);
				}catch(JSONException e){
					this.owner.logError(e, null, false, false);
		        	this.owner.listener.onSessionStarted();
				}
			}
		}
	}

	public void onError(String message) {
		FileLogger.getInstance().log(
     		"initializeTextSession onError: " + message, 
			'e', "Weyi-TextSession....", true);
		this.owner.listener.onSessionStarted();
	}
}
