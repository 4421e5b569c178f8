/*
 * Drives the splash screen's startup sequence from broadcasts. Server ready triggers a UI elements
 * request, a UI element update loads the language JSON and requests client info, and a
 * registration status marks loading as done. Once both the started and loaded flags are true, the
 * navigator status decides between requesting a trial and navigating elsewhere. Trial results then
 * either go home or show an error.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.logging.UiConfigHandler;

class SplashReceiver extends BroadcastReceiver
{
	final SplashActivity splashActivity;

	SplashReceiver(SplashActivity splashActivityIn)
	{
		splashActivity = splashActivityIn;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.WEBSERVERREADY"))
		{
			// UI elements are requested once the web server is ready, and their arrival triggers
			// the next branch.
			splashActivity.navigator.requestUiElements();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.uiElementUpdate"))
		{
			//LOAD THE UI JSON
			splashActivity.isStarted = true;

			//SET LANGUAGE CONFIG ACCORDING TO USER
			UiConfigHandler.getInstance().setLanguage(splashActivity.sessionManager.getSystemLanguageCode());

			// The file name is the system language code plus .json; for example, code en loads
			// en.json.
			UiConfigHandler.getInstance()
					.loadAndWait(splashActivity.context
							, splashActivity.sessionManager.getSystemLanguageCode() + ".json");

			// Client info is requested only after the config load call returns.
			splashActivity.navigator.requestClientInfo();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.registrationStatus"))
		{
			splashActivity.isLoaded = true;
		}

		// This check runs after every broadcast, not only after the two that set the flags. Once
		// both are true, each later broadcast, including the trial results, repeats the status
		// dispatch.
		if (splashActivity.isLoaded && splashActivity.isStarted)
		{
			int status = splashActivity.navigator.getStatus();
			switch (status)
			{
				// Statuses 0, 997 and 998 proceed normally. Any other status resets the logo and
				// goes to navigateTo.
				case 0:
					splashActivity.navigator.requestTrial();
					break;

				case 997:
					splashActivity.navigator.requestTrial();
					break;
				case 998:
					splashActivity.navigator.requestTrial();
					break;

				default:
					splashActivity.resetLogo(splashActivity.logoView);
					// The raw status is passed on unchanged; for example, status 5 becomes
					// navigateTo(5).
					splashActivity.navigator.navigateTo(status);
					break;
			}
		}

		// Both ready and out go home, and only a failure shows the error.
		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientTrialUsageReady"))
		{
			splashActivity.resetLogo(splashActivity.logoView);
			splashActivity.navigateToHome();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientTrialUsageOut"))
		{
			splashActivity.resetLogo(splashActivity.logoView);
			splashActivity.navigateToHome();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientTrialUsageFailed"))
		{
			splashActivity.resetLogo(splashActivity.logoView);
			splashActivity.showUnknownError();
		}
	}
}
