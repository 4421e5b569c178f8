/*
 * Handles sign-in result broadcasts for the sign-in activity by comparing the intent action
 * against five action strings, each in its own if-block. Email and Facebook successes finish
 * sign-in through the share manager, send an analytics event, and replace the activity with the
 * home screen. An email failure opens an alert that shows the country code and server URL. When
 * Facebook sign-in needs registration, the registration screen opens prefilled with the saved
 * email, password and server URL; a plain Facebook failure only sends analytics.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.galtevex.weyiandroid.logging.FileLogger;

class SigninReceiver extends BroadcastReceiver
{
	final SigninActivity signinActivity;

	SigninReceiver(SigninActivity signinActivityIn)
	{
		signinActivity = signinActivityIn;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSigninSuccess"))
		{
			// Sign-in is completed in the share manager before the analytics hit and before the
			// home screen starts.
			signinActivity.shareManager.finishSignin();

			signinActivity.tracker26.send(
					new HitBuilders.EventBuilder().setCategory("Attempted Login")
							.setAction("Successful").setLabel("Login was Successful").setValue(1L).build());

			Intent in = new Intent(signinActivity.context, MainHomeActivity.class);

			in.putExtra("1009", "");
			// SINGLE_TOP reuses a home activity already at the top of the task instead of stacking
			// another one.
			in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			signinActivity.startActivity(in);

			// Finishing removes the sign-in screen, so Back from home does not return to it.
			signinActivity.finish();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSigninFailure"))
		{
			signinActivity.tracker26.send(
					new HitBuilders.EventBuilder().setCategory("Attempted Login")
							.setAction("Failed").setLabel("Login was Unsuccessful").setValue(1L).build());

			Intent in = new Intent(signinActivity.context, AlertDialogActivity.class);

			// Extra 1001 carries the country code and the server URL on two lines for the alert
			// screen.
			in.putExtra("1001", signinActivity.shareManager.getCountryCode() + "\n" + signinActivity.shareManager.getServerUrl());
			signinActivity.startActivity(in);
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSigninFacebookSuccess"))
		{
			signinActivity.shareManager.finishSignin();

			signinActivity.tracker26.send(
					new HitBuilders.EventBuilder().setCategory("Facebook Login")
							.setAction("Successful").setLabel("Server Login was Successful").setValue(1L).build());

			Intent in = new Intent(signinActivity.context, MainHomeActivity.class);
			in.putExtra("1009", "");
			in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Unlike the email branch, this starts the home screen through the activity field
			// instead of calling startActivity on signinActivity directly.
			signinActivity.activity.startActivity(in);
			signinActivity.finish();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSigninFacebookRegistationRequired"))
		{
			signinActivity.tracker26.send(
					new HitBuilders.EventBuilder().setCategory("Facebook Login")
							.setAction("Failed").setLabel("Weyi Registration Required").setValue(1L).build());

			// String.valueOf prints null when no server URL is set, instead of throwing.
			FileLogger.getInstance().log("Registration Required: " + signinActivity.savedEmail + ":" + String.valueOf(signinActivity.serverUrl), 'v', "Weyi-SigninActivity.", false);
			Intent in = new Intent(signinActivity.context, RegisterActivity.class);
			in.putExtra("5002", signinActivity.savedEmail);
			in.putExtra("5003", signinActivity.savedPassword);
			// A missing server URL is passed as null, which avoids calling toString on null.
			in.putExtra("5004", signinActivity.serverUrl == null ? null : signinActivity.serverUrl.toString());
			signinActivity.startActivity(in);
		}

		// A Facebook failure only records analytics; the user stays on the sign-in screen.
		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSigninFacebookFailure"))
		{
			signinActivity.tracker26.send(
					new HitBuilders.EventBuilder().setCategory("Facebook Login")
							.setAction("Failed").setLabel("Server Login was unsuccessful").setValue(1L).build());
		}
	}
}
