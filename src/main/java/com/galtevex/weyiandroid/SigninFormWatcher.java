/*
 * Resets the email styling and then re-evaluates the sign-in form on each edit. The email text
 * goes back to black and the email icon loses its color filter. The sign-in button then becomes
 * pale blue and clickable only when both the email and password fields are non-empty, and light
 * blue and unclickable otherwise.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.galtevex.weyiandroid.customer.R;

class SigninFormWatcher implements TextWatcher
{
	final SigninActivity signinActivity;

	SigninFormWatcher(SigninActivity signinActivityIn)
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
		// The reset runs on every change and before the button check, so any color previously
		// applied to the email text or icon is undone as soon as the text changes.
		signinActivity.emailField.setTextColor(signinActivity.getResources().getColor(R.color.black));
		((ImageView) signinActivity.findViewById(R.id.emailImage)).setColorFilter(null);

		// Both fields are read from the activity, not from sInput, so the same test works
		// whichever field this watcher is attached to.
		if (!signinActivity.emailField.getText().toString().isEmpty() && !signinActivity.passwordField.getText().toString().isEmpty())
		{
			signinActivity.setButtonColor(signinActivity.signinButton, signinActivity.getResources().getColor(R.color.theme_paleblue));
			signinActivity.signinButton.setClickable(true);
		}
		else if(signinActivity.emailField.getText().toString().isEmpty() || signinActivity.passwordField.getText().toString().isEmpty())
		{
			signinActivity.setButtonColor(signinActivity.signinButton, signinActivity.getResources().getColor(R.color.theme_lightblue));
			signinActivity.signinButton.setClickable(false);
		}
	}
}
