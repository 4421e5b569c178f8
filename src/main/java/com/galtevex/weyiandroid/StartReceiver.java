/*
 * Handles trial-usage broadcasts for the start activity. Ready or out both navigate home, failed
 * shows an unknown-error message, and other actions are ignored. Each action is tested in its own
 * if-block, so at most one branch runs per intent.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StartReceiver extends  BroadcastReceiver
{
	final StartActivity startActivity;

	StartReceiver(StartActivity startActivityIn)
	{
		startActivity = startActivityIn;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientTrialUsageReady"))
		{
			startActivity.navigateToHome();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientTrialUsageOut"))
		{
			startActivity.navigateToHome();
		}

		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientTrialUsageFailed"))
		{
			startActivity.showUnknownError();
		}
	}
}
