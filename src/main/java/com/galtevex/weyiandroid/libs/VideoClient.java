/*
 * Gets a Twilio video access token from the server, wraps it in an AccessManager and builds a
 * TwilioConversationsClient from that manager. connectAccessManager is the entry point. Without a
 * token it posts a request, and VideoTokenCallback stores the token and creates or updates the
 * manager. Otherwise connectAccessManager creates or checks the manager itself and reports
 * onConnected or onError. createConversationsClient works only once an unexpired manager exists.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.twilio.common.AccessManager;
import com.twilio.conversations.AudioOutput;
import com.twilio.conversations.LogLevel;
import com.twilio.conversations.TwilioConversationsClient;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClient{

	public VideoClientListener listener;
	public	AccessManager accessManager;

	/**
	 * Empty means no token has been fetched yet. VideoTokenCallback fills it, and
	 * connectAccessManager checks its length.
	 */
	String token = "";
	Context context;
	private Activity activity;

	/**
	 * Every AccessManager this client creates, here or in VideoTokenCallback, reports through this
	 * one listener.
	 */
	AccessManager.Listener accessListener = new AccessTokenListener(this);
    
	//Constructor
	
	public VideoClient(Context context, Activity activity, VideoClientListener listener){
		
		this.context = context;
		this.activity = activity;
		this.listener = listener;
		
    }

    private TwilioConversationsClient conversationsClient;
    
    public void initConversations(){
    	TwilioConversationsClient.setLogLevel(LogLevel.DEBUG);

    	// onReady follows in both branches, so calling again after initialization simply reports
    	// ready again.
    	if (!TwilioConversationsClient.isInitialized()){
    		TwilioConversationsClient.initialize(this.context);
    		if (listener != null)
        		listener.onReady();
    	} else {
    		if (listener != null)
        		listener.onReady();
    	}
    }
    
    public void connectAccessManager(){
    	if (this.accessManager == null){
    		// With no manager and no token, a token is requested. With no manager but a token, the
    		// manager is built here. An existing manager is reused unless it has expired; then a
    		// new token is requested and VideoTokenCallback passes it to updateToken.
    		if (this.token.length() == 0){ //Not yet initialized the token
        		this.requestVideoToken();
        	} else {
            	this.accessManager = AccessManager.create(this.context, this.token, this.accessListener);
            	// A null or already expired manager from create is reported as an error.
            	if (this.accessManager != null && !this.accessManager.isExpired()) {
        			if (this.listener != null){
        				Log.i("WEYIConnecting", "manager creat 1");
        	            this.listener.onConnected();
        			}
        		} else {
        			if (this.listener != null)
        	            this.listener.onError("Unknown Error");
        		}
        	}
    	} else {
	    	if (this.accessManager.isExpired()){
	    		this.requestVideoToken();
	    	} else {
	    		if (this.listener != null){
        			Log.i("WEYIConnecting", "manager creat 2");
	    			this.listener.onConnected();
	    		}
	    	}
    	}
    }
    
    private void requestVideoToken(){
    	// Prepare request
    	JSONObject jobObj = new JSONObject();

    	try {
			jobObj.put("iValue", 7200);
		} catch (JSONException e) {
			logError(e, null, false, false);
			return;
		}
    	
        // VideoTokenCallback handles the reply and fills token and accessManager.
        ApiRequestTask task = new ApiRequestTask(this.context, this.activity, new VideoTokenCallback(this), HttpMethod.POST, "Client/TwilioVideoToken", false);
        task.setJsonBody(jobObj);
        task.execute();
    }
    
    public TwilioConversationsClient createConversationsClient(TwilioConversationsClient.Listener ListenerClient){

		// Returns null without notifying the listener while the manager is missing or expired.
		if (this.accessManager == null || this.accessManager.isExpired()) {
			return null;
		} else {
			// Each call creates a new client and replaces the stored one.
			this.conversationsClient = TwilioConversationsClient.create(this.accessManager, ListenerClient);
			
	        // Specify preferred audio output
	        
			AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
	        // Audio goes to the speakerphone unless a wired headset is plugged in.
	        if (!audioManager.isWiredHeadsetOn()) {
	            conversationsClient.setAudioOutput(AudioOutput.SPEAKERPHONE);
	        } else {
	            conversationsClient.setAudioOutput(AudioOutput.HEADSET);
	        }
	 
	        if (!conversationsClient.isListening()) {
	        	conversationsClient.listen();
	        }

			return conversationsClient;
		}
    }
    
    /**
     * Uses the same log format as TwilioClient.logError, but nothing goes to analytics.
     */
    private void logError(Exception e, String message, boolean isCont, boolean isFatal){

         // Log File
        
		if ( message != null && !message.equalsIgnoreCase("") && !message.equalsIgnoreCase(" ") ) {
			if (!isCont) {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + message, 'e', "Weyi-TwilioClient...", true);
			} else {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message, 'e', "Weyi-TwilioClient...", true);
			}
		} else {
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-TwilioClient...", true);
		}
        
    }

}
