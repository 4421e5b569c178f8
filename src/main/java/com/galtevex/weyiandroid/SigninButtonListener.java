/*
 * Calls onSignInClick with the activity's root content view rather than the clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SigninButtonListener implements View.OnClickListener {
	final SigninActivity signinActivity;
	SigninButtonListener(SigninActivity signinActivity) {
		this.signinActivity = signinActivity;
	}
	@Override
	public void onClick(View v) {
    	signinActivity.onSignInClick(signinActivity.findViewById(android.R.id.content));
	}
}
