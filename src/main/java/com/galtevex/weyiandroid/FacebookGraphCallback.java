/*
 * Handles the reply to the Graph "me" request that FacebookLoginCallback starts, and reaches the
 * sign-in activity through parent.signinActivity for its tracker, logging flag and saved fields.
 * On an error reply it sends one Failed analytics event. Otherwise it stores the name, email and
 * picture URL on the activity, sends a Successful event, and passes them to shareManager and then
 * faqManager. A missing picture key or a bad URL sends a Failed event and goes to logError
 * instead, so shareManager and faqManager are not called.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookGraphCallback implements com.facebook.GraphRequest.GraphJSONObjectCallback {
	final FacebookLoginCallback parent;
	FacebookGraphCallback(FacebookLoginCallback parent) {
		this.parent = parent;
	}
	@Override
	public void onCompleted(JSONObject jsonObject, com.facebook.GraphResponse response) {
		// When the response carries an error, jsonObject is not read at all and only the failure
		// event is sent.
		if(response.getError() != null) {
			parent.signinActivity.tracker26.send(
					 new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					 .setCategory("Facebook Login")
					 .setAction("Failed")
					 .setLabel("Login Response received an error")
					.setValue(1L).build());
		} else {
	        // The raw JSON reply is written to the file log only when isLoggedIn is set on the
	        // activity.
	        if(parent.signinActivity.isLoggedIn)
	        	FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook GraphRequest JSONObject return: " + jsonObject, 'w', "Weyi-SigninActivity.", false);
	        // optString does not throw when a key is absent, so these two fields never cause the
	        // exception path. The name goes into savedEmail and the email into savedPassword.
	        parent.signinActivity.savedEmail = jsonObject.optString("name");
			parent.signinActivity.savedPassword = jsonObject.optString("email");
			try {
				// The picture URL is read from picture.data.url. getJSONObject throws
				// JSONException if either level is missing, and the URL constructor throws
				// MalformedURLException on a bad string.
				parent.signinActivity.serverUrl = new URL(jsonObject.getJSONObject("picture").getJSONObject("data").get("url").toString());

		         if(parent.signinActivity.isLoggedIn)
		        	 FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook URL return: " + parent.signinActivity.serverUrl, 'w', "Weyi-SigninActivity.", false);

				 // Tracked as successful before saving, so a failure in loginFacebook still counts
				 // as a success.
				 parent.signinActivity.tracker26.send(
						 new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						 .setCategory("Facebook Login")
						 .setAction("Successful")
						 .setLabel("Login Response was Successful")
						.setValue(1L).build());
				 // Save the name and email address and the profile picture
				 parent.signinActivity.shareManager.loginFacebook(parent.signinActivity.savedEmail, parent.signinActivity.savedPassword, parent.signinActivity.serverUrl);
				 parent.signinActivity.faqManager.fetchUrl(parent.signinActivity.serverUrl);
			} catch (JSONException e) {
				parent.signinActivity.tracker26.send(
						 new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						 .setCategory("Facebook Login")
						 .setAction("Failed")
						 .setLabel("Login Response threw an Exception")
						.setValue(1L).build());
				parent.signinActivity.logError(e, null, false, false);
			} catch (MalformedURLException e) {
				parent.signinActivity.tracker26.send(
						 new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						 .setCategory("Facebook Login")
						 .setAction("Failed")
						 .setLabel("Login Response threw an Exception")
						.setValue(1L).build());
				parent.signinActivity.logError(e, null, false, false);
			}
		}
	}
}
