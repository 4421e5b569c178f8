/*
 * Sets up the Twilio Client SDK and keeps one Device plus the latest outgoing Connection. init
 * stores the Context and listener and installs a CrashReporter. It then either starts Twilio
 * initialization, whose TwilioSetupListener sets deviceReady and calls ensureDevice, or calls
 * ensureDevice directly. ensureDevice reports an online device at once or requests a capability
 * token, and CapabilityTokenCallback creates or refreshes the device and reports onReady or
 * onError. connect and disconnect act on that device.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.twilio.client.Connection;
import com.twilio.client.b;
import com.twilio.client.Device;
import com.twilio.client.Twilio;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TwilioClient{

    public Device device = null;
    public Connection connection = null;
    
    public TwilioClientListener listener;
    public Activity activity;
    
    Context context = null;
    /**
     * Stays false until TwilioSetupListener sets it, and while it is false ensureDevice only
     * reports onError.
     */
    boolean deviceReady;
    
 // The WEYI Analytics tracker
    
    private Tracker analyticsTracker;
    
    /**
     * The cast below works only if the Context's Application is an AnalyticsApplication. logError
     * sends to the tracker read here, so init has to run first.
     */
    public void init(Context context, TwilioClientListener twlistener){
    	
        // get the WEYI Analytics tracker
        
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        analyticsTracker = application.getTracker();
        
        // Have us catch the uncaught exceptions thrown during execution

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));
        
    	// Each call wraps the current default handler, except an earlier CrashReporter.
    	this.context = context;
    	this.listener = twlistener;
    	// Twilio is initialized only once. Later calls go through ensureDevice, which requests a
    	// token for a null or offline device.
    	if (!this.deviceReady){
	        // Initialize the Twilio client
	        Twilio.initialize(this.context, new TwilioSetupListener(this));
    	} else {
    		ensureDevice();
    	}
    }

    final void ensureDevice(){
        if (!this.deviceReady) {
        	this.listener.onError();
        } else {
	        // A device in any state other than offline is reported ready without a new token.
	        if (this.device == null || this.device.getState() == Device.State.OFFLINE) { // device nil or offline
	            requestCapabilityToken();
	        } else { // device online
	        	this.listener.onReady(this.device);
	        }
        }
    }
    
    private void requestCapabilityToken(){
    	// Prepare request
    	JSONObject jobObj = new JSONObject();

    	try {
			jobObj.put("iValue", 7200);
		} catch (JSONException e) {
			logError(e, null, false, false);
			return;
		}
    	
        ApiRequestTask task = new ApiRequestTask(this.context, this.activity, new CapabilityTokenCallback(this), HttpMethod.POST, "Client/TwilioToken", false);
        task.setJsonBody(jobObj);
        task.execute();
    }
    
	public boolean hasDevice(){
		return (this.device != null);
	}
	
    /**
     *@return true if connected
     */
    
	public boolean connect(String self, b conListener){
		// Returns false when there is no device or when device.connect gives null. For example,
		// self "agent7" dials with To set to "client:agent7".
		boolean connected = false;
		if (this.device != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			Log.i("WEYITwilio", self);
			parameters.put("To", "client:"+self);
			// The result replaces the stored connection, so disconnect ends only the latest one
			// directly and relies on disconnectAll for the rest.
			this.connection = device.connect(parameters, conListener);
			if(this.connection != null)
		    	connected = true;
		}
		return connected;
	}
	
	/**
	 * Neither field is cleared afterwards, so hasDevice stays true and ensureDevice may reuse the
	 * device.
	 */
	public void disconnect(){

        if (this.connection != null) {
        	this.connection.disconnect();
        }
		
        if (this.device != null) {
        	this.device.disconnectAll();
        }
		
	}
	
	/*
	 * 
	 * error logging
	 * 
	 */

    final void logError(Exception e, String message, boolean isCont, boolean isFatal){

         // Log File
        
		if ( message != null && !message.equalsIgnoreCase("") && !message.equalsIgnoreCase(" ") ) {
			// A message that is not null, empty or a single space is logged alone, or together
			// with the exception message and a (CONT) marker when isCont is set. Otherwise only
			// the exception message is logged. Every call also sends an analytics exception hit.
			if (!isCont) {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + message, 'e', "Weyi-TwilioClient...", true);
			} else {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message, 'e', "Weyi-TwilioClient...", true);
			}
		} else {
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-TwilioClient...", true);
		}
        
        // WEYI Analytics Crash Reporting
        
        analyticsTracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e)).setFatal(isFatal).build());
    }
    
}
