/*
 * Presents four FAQ entries, each handled by a click method that opens WebViewActivity with a page
 * address and a title. The address goes in extra "1008" and the title in extra "1009", both read
 * straight from bundled string resources rather than through UiConfigHandler. onCreate installs
 * crash reporting, and onResume reports the screen view and loads the UI text configuration when
 * it is empty.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * Launches the FAQ options. Each button launches a webview.
 * 
 * 
 */

public class FAQOptionsActivity extends BaseToolbarActivity {

	private Context context;
	private AppSettings activityHelper;

	// Screen tracking
	private com.google.android.gms.analytics.Tracker tracker7;
	private String screenPrefix = "Activity~";
	private String screenName = "FAQOptions";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker7 = application.getTracker();
		
		// Chains onto the current default handler; an earlier CrashReporter is not wrapped again.
		Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker7, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()); 

	    // Make it the default exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		context = this.getApplicationContext();
		activityHelper = new AppSettings(context, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Screen tracking
		tracker7.setScreenName(screenPrefix + screenName);
	    tracker7.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		// Loads only when empty; the file requested is the system language code followed by
		// ".json".
		if(UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context, activityHelper.getSystemLanguageCode()+".json");			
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
	
	/**
	 * Unlike the dialog screens, Back keeps the default behaviour and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Supplies this screen's layout to BaseToolbarActivity.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_faqoptions;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	/**
	 * action_settings is consumed with no action; other ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The four handlers differ only in the resource pair they send: faq_title_N_url as "1008" and
	 * faq_title_N as "1009", for N from 1 to 4.
	 */
	public void onDownloadFAQClick(View v) {
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("1008", getResources().getString(R.string.faq_title_1_url));
		i.putExtra("1009", getResources().getString(R.string.faq_title_1));
		startActivity(i);
	}

	public void onLoginFAQClick(View v) {
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("1008", getResources().getString(R.string.faq_title_2_url));
		i.putExtra("1009", getResources().getString(R.string.faq_title_2));
		startActivity(i);
	}

	public void onSettingsFAQClick(View v) {
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("1008", getResources().getString(R.string.faq_title_3_url));
		i.putExtra("1009", getResources().getString(R.string.faq_title_3));
		startActivity(i);
	}

	public void onServiceFAQClick(View v) {
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("1008", getResources().getString(R.string.faq_title_4_url));
		i.putExtra("1009", getResources().getString(R.string.faq_title_4));
		startActivity(i);
	}
	
}
