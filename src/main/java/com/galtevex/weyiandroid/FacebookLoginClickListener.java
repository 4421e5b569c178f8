package com.galtevex.weyiandroid;

import android.view.View;

import java.util.Arrays;

/**
 * Requests only the profile and email permissions; the graph request later asks for name, email
 * and picture.
 */
class FacebookLoginClickListener implements View.OnClickListener {
	final SigninActivity signinActivity;
	FacebookLoginClickListener(SigninActivity signinActivity) {
		this.signinActivity = signinActivity;
	}
	@Override
	public void onClick(View v) {
		// Log in to Facebook asking for the profile and email permissions
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(signinActivity.activity, Arrays.asList("public_profile", "email"));
	}
}
