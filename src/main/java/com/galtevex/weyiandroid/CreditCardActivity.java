package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * Handles the UI part of the Credit Card info.
 * 
 * 
 */

public class CreditCardActivity extends BaseToolbarActivity {

	private Context context;
	private AppSettings activityHelper;

	// Screen tracking
	private com.google.android.gms.analytics.Tracker tracker5;
	private String screenPrefix = "Activity~";
	private String screenName = "CreditCard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker5 = application.getTracker();

		// Chains onto the current default handler, unless a crash reporter is already installed.
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(currentHandler instanceof CrashReporter)) {
			Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker5,
					currentHandler, getApplicationContext());

			// Make it the default exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}

		context = this.getApplicationContext();
		activityHelper = new AppSettings(context, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Screen tracking
		tracker5.setScreenName(screenPrefix + screenName);
	    tracker5.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		// Strings load only when none are loaded yet, from "<language code>.json", before the
		// screen is shown.
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					activityHelper.getSystemLanguageCode() + ".json");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Unlike the dialog screens, back leaves this screen normally.
		super.onBackPressed();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_credit_card;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
