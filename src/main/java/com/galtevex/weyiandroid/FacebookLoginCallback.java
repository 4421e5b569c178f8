/*
 * Receives the outcome of the Facebook login. A cancel or an error each sends one analytics event,
 * and an error is also passed to the activity's logError. On success it logs the token length and
 * the granted permissions when isLoggedIn is set. It then sends an asynchronous Graph "me" request
 * for name, email and picture, and FacebookGraphCallback writes that reply back into the same
 * activity.
 */
package com.galtevex.weyiandroid;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.galtevex.weyiandroid.logging.FileLogger;

class FacebookLoginCallback implements com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
	final SigninActivity signinActivity;
	FacebookLoginCallback(SigninActivity signinActivity) {
		this.signinActivity = signinActivity;
	}

	@Override
	public void onSuccess(com.facebook.login.LoginResult loginResult) {
		handleLoginResult(loginResult);
	}

	public void handleLoginResult (com.facebook.login.LoginResult loginResult) {

        final String token = loginResult.getAccessToken().getToken().toString();
        final String permissions = loginResult.getRecentlyGrantedPermissions().toString();

        // The token itself is kept out of the log
        if(signinActivity.isLoggedIn)
        	FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook Access Token received, length: " + token.length(), 'w', "Weyi-SigninActivity.", false);
        if(signinActivity.isLoggedIn)
        	FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook Granted Permissions return: " + permissions, 'w', "Weyi-SigninActivity.", false);

    	// The request reuses the login's access token, and executeAsync returns at once. The
    	// fields bundle limits the reply to the three keys that FacebookGraphCallback reads.
    	GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookGraphCallback(this));
    	Bundle requestParameters = new Bundle();
    	String requestFields = "name,email,picture";
    	requestParameters.putString("fields", requestFields);
    	request.setParameters(requestParameters);
    	request.executeAsync();
	}

	@Override
	public void onCancel() {
		 signinActivity.tracker26.send(
				 new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				 .setCategory("Facebook Login")
				 .setAction("Cancelled")
				 .setLabel("Login was Cancelled")
				.setValue(1L).build());
	}


	@Override
	public void onError(com.facebook.FacebookException error) {
		signinActivity.tracker26.send(
				 new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				 .setCategory("Facebook Login")
				 .setAction("Failed")
				 .setLabel("Login received an error.")
				.setValue(1L).build());
		 // Log this exception:
		signinActivity.logError(error, null, false, false);
	}
}
