/*
 * Opens MainHomeActivity using the sign-in activity's context. The sign-in activity is not
 * finished, so it stays underneath.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class SigninMainNavigator implements View.OnClickListener {
	final SigninActivity signinActivity;
	SigninMainNavigator(SigninActivity signinActivity) {
		this.signinActivity = signinActivity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(signinActivity.context, MainHomeActivity.class);
		signinActivity.startActivity(intent);
	}
}
