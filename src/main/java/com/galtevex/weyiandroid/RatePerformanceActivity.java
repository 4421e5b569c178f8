package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class RatePerformanceActivity extends BaseToolbarActivity{

	private com.google.android.gms.analytics.Tracker tracker16;
	private String activityPrefix = "Activity~";
	private String screenName = "RatePerformance";

	private AppSettings session;

	private Button nextButton;

	private Context context;

	RatingBar voiceQualityBar;
	private RatingBar interpreterBar;

	private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatePerformanceRatingListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics initialize
		tracker16 = ((AnalyticsApplication) getApplication()).getTracker();

		// Start analytics listener for caught exceptions
		Thread.UncaughtExceptionHandler defaultUEH = Thread
				.getDefaultUncaughtExceptionHandler();
		CrashReporter myCustomReporter = new CrashReporter(tracker16,
				defaultUEH, getApplicationContext());
		// The previous default handler is read before being replaced, so CrashReporter gets the
		// earlier handler rather than itself.
		Thread.setDefaultUncaughtExceptionHandler(myCustomReporter);

		context = getApplicationContext();

		session = new AppSettings(context, this);

		hideHomeUp();

		// The bars are looked up right after super.onCreate, so the layout from getLayoutId must
		// already be set by then.
		voiceQualityBar = (RatingBar) findViewById(R.id.voice_quality_ratingBar);
		interpreterBar = (RatingBar) findViewById(R.id.interpretor_ratingBar);

		// A step of 1.0 limits both bars to whole-star ratings.
		voiceQualityBar.setStepSize(1.0f);
		interpreterBar.setStepSize(1.0f);

		// Both bars share one listener, so it has to tell them apart by the RatingBar it receives.
		voiceQualityBar.setOnRatingBarChangeListener(ratingChangeListener);
		interpreterBar.setOnRatingBarChangeListener(ratingChangeListener);

		nextButton = (Button) findViewById(R.id.rate_performance_next_btn);

	}

	@Override
	protected void onResume() { // Start analytics screen listener
		super.onResume();

		tracker16.setScreenName(activityPrefix + screenName); // Analytics
		tracker16.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Pull in labels dynamically from json
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			// If system json empty reset the language and start loading and wait
			UiConfigHandler.getInstance().setLanguage(
					session.getSystemLanguageCode());
			// The labels below read from UiConfigHandler, so when its JSON is empty it is reloaded
			// with the system language code first.
			UiConfigHandler.getInstance().loadAndWait(context,
					session.getSystemLanguageCode() + ".json");
		}

		// Labels
		setTitle(UiConfigHandler
				.getInstance()
				.getValueOrDefault(
						getResources().getString(R.string.rate_1)));

		nextButton.setText(UiConfigHandler
				.getInstance()
				.getValueOrDefault(
						getResources().getString(R.string.language_select_page_3)));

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
		super.onBackPressed();
	}

	@Override
	protected int getLayoutId() {
		// Uses this activities' layout
		return R.layout.activity_rate_performance;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	public void onNextBtnClick(View v) {
		Intent activity = new Intent(this, SuccessDialogActivity.class);
		// The message is the raw resource string under key "1007", not passed through
		// UiConfigHandler. This screen is not finished and stays on the back stack.
		activity.putExtra("1007", getResources().getString(R.string.evaluation_success_msg));
		startActivity(activity);
	}

}
