/*
 * Re-evaluates the sign-in form on every edit. The sign-in button becomes pale blue and clickable
 * only when both the email and password fields are non-empty; otherwise it becomes light blue and
 * unclickable. Both fields are read from the activity, so one instance can watch either field.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

import com.galtevex.weyiandroid.customer.R;

class SigninButtonWatcher implements TextWatcher
{
	final SigninActivity signinActivity;

	SigninButtonWatcher(SigninActivity signinActivityIn)
	{
		signinActivity = signinActivityIn;
	}
	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence sInput, int start, int before, int count)
	{
		// Field contents are read fresh from the activity rather than taken from sInput, so the
		// result does not depend on which field fired.
		if (!signinActivity.emailField.getText().toString().isEmpty() && !signinActivity.passwordField.getText().toString().isEmpty())
		{
			signinActivity.setButtonColor(signinActivity.signinButton, signinActivity.getResources().getColor(R.color.theme_paleblue));
			signinActivity.signinButton.setClickable(true);
		}
		else if(signinActivity.emailField.getText().toString().isEmpty() || signinActivity.passwordField.getText().toString().isEmpty())
		{
			// This branch covers every remaining case, because reaching it means at least one
			// field is empty.
			signinActivity.setButtonColor(signinActivity.signinButton, signinActivity.getResources().getColor(R.color.theme_lightblue));
			signinActivity.signinButton.setClickable(false);
		}
	}
}
