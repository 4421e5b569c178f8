/*
 * Receives the outcome of a Facebook login started from the register screen. On success it logs,
 * only in debug mode, whether a token came back and which permissions were granted. It then asks
 * the Graph API for the user's profile, and RegisterFacebookGraphCallback handles the reply
 * asynchronously. A cancel or an error each sends a Facebook Registration analytics event, and an
 * error is also logged through the activity.
 */
package com.galtevex.weyiandroid;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Every outcome dismisses the third-party dialog first, when the login came through it (the
 * Facebook button starts it without the dialog).
 */
class RegisterFacebookCallback implements FacebookCallback<LoginResult> {

    final RegisterActivity activity;

    RegisterFacebookCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        if (activity.thirdPartyDialog != null) activity.thirdPartyDialog.dismiss();
        String accessToken = loginResult.getAccessToken().getToken().toString();
        String grantedPermissons = loginResult.getRecentlyGrantedPermissions().toString();

        // The token itself is never written to the log
        if (activity.debugEnabled)
            FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook Access Token return: " + (accessToken.length() == 0 ? "(empty)" : "(hidden)"), 'w', "Weyi-RegisterActivit", false);

        if (activity.debugEnabled)
            FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook Granted Permissions return: " + grantedPermissons, 'w', "Weyi-RegisterActivit", false);


        // The graph callback keeps this object as its parent and reaches the activity's customer,
        // storage, loader and tracker through it.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new RegisterFacebookGraphCallback(this));

        Bundle parameters = new Bundle();
        // Only these three fields are requested; the graph callback reads name, email and
        // picture.data.url from the reply.
        parameters.putString("fields", "name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        if (activity.thirdPartyDialog != null) activity.thirdPartyDialog.dismiss();
        activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Facebook Registration").setAction("Cancelled").setLabel("Registration was Cancelled").setValue(1).build());
    }

    @Override
    public void onError(FacebookException exception) {
        if (activity.thirdPartyDialog != null) activity.thirdPartyDialog.dismiss();
        activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Facebook Registration").setAction("Failed").setLabel("Registration received an error.").setValue(1).build());
        activity.logError(exception,null,false,false);

    }
}
