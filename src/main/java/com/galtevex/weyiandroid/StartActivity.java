/*
 * Start screen offering sign-in, registration, a trial and a language choice. onCreate finds the
 * views and tints the sign-in and register button backgrounds. Each onResume loads labels if none
 * are loaded, sets the button and language texts from them, and registers trialReceiver for three
 * trial broadcast actions, which onPause unregisters. The trial button calls requestTrial on the
 * AccountManager, while navigateToHome and showUnknownError are package-private methods that open
 * the next screen or an error dialog.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class StartActivity extends Activity {

	// GA
	private com.google.android.gms.analytics.Tracker tracker;
	private String trackingPrefix = "Activity~";
	private String trackingScreen = "Start";

	private AccountManager navigator;
	private Button signInButton, registerButton, trialButton;
	private TextView languageTextView;

	private ImageView logoView;
	private boolean isOnline;

	private Context context;
	private AppSettings sessionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GA
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		CrashReporter reporter = new CrashReporter(this.tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				this.getApplicationContext());
		// The reporter is built with the default handler that was in place before this line and
		// then installed as the new default, so each onCreate installs a new reporter handed the
		// previous one.
		Thread.setDefaultUncaughtExceptionHandler(reporter);

		context = getApplicationContext();
		this.sessionManager = new AppSettings(context, this);

		// isOnline is true only in debug builds, and here it only gates the start-of-onCreate log.
		if (AppConfig.isDebugBuild(context))
			isOnline = true;

		if (isOnline)
			FileLogger.getInstance().log("Start of onCreate...", 'd',
					"Lumo-StartActivity..", false);

		setContentView(R.layout.activity_start);
		logoView = (ImageView) findViewById(R.id.startWeyiLogo);
		
		
		

		// Created once per activity instance and used by onTrialClick and navigateToHome.
		navigator = new AccountManager(context, this);

		signInButton = (Button) findViewById(R.id.signinBtn);
		registerButton = (Button) findViewById(R.id.registerBtn);
		trialButton = (Button) findViewById(R.id.trial_Btn);
		languageTextView = (TextView) findViewById(R.id.start_selectlanguage_tv);
		
		
		// Only sign-in and register are tinted; the trial button keeps its layout background.
		setButtonColor(signInButton, getResources().getColor(R.color.theme_lightblue));
		setButtonColor(registerButton, getResources().getColor(R.color.theme_darkblue));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// GA
		tracker.setScreenName(trackingPrefix + trackingScreen);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
				

		// load labels
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			// Labels are loaded only when none are loaded, and before the button texts below are
			// set from them.
			UiConfigHandler.getInstance().setLanguage(
					this.sessionManager.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					sessionManager.getSystemLanguageCode() + ".json");
		}

		
		this.signInButton.setText(UiConfigHandler.getInstance()
				.getValueOrDefault(
						this.getResources().getString(R.string.init_1)));
		this.registerButton.setText(UiConfigHandler.getInstance()
				.getValueOrDefault(
						this.getResources().getString(R.string.init_2)));
		this.trialButton.setText(UiConfigHandler.getInstance()
				.getValueOrDefault(
						this.getResources().getString(R.string.try_button)));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageReady");
		intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageOut");
		intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageFailed");

		// Registered on every resume and unregistered in onPause, so trialReceiver gets the trial
		// actions only while this screen is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				trialReceiver, intentFilter);
		
        String lanText = UiConfigHandler.getInstance()
				.getValueOrDefault(
						this.getResources().getString(R.string.lan_change));
        SpannableString spanString = new SpannableString(lanText);
        spanString.setSpan(null, 0, lanText.length(), 0);
        this.languageTextView.setText(spanString);


		
	}

	
	//Broadcast Receivers
	private BroadcastReceiver trialReceiver = null;
	{
		// Runs during construction, before onCreate, passing this activity to StartReceiver.
		trialReceiver = new StartReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				trialReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	

	
	
	/**
	 * Empty, so back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	// Fills the button's shape background with the given color
	private void setButtonColor(Button btn, int color) {
		// The cast requires the background to be a GradientDrawable, which a shape drawable
		// inflates to; any other type throws ClassCastException.
		GradientDrawable drawable = (GradientDrawable)btn.getBackground();
		drawable.setColor(color);
	}
	
	
	// Button onClick
	public void onTrialClick(View v) {
		// Only sends the request; trialReceiver handles the three trial actions registered in
		// onResume.
		navigator.requestTrial();
	}

	/**
	 * Makes the same choice as the splash screen: MainHomeActivity if the language list was
	 * received, else SelectLanguageActivity with CallingActivity Trial and SystemLanguage false.
	 * Unlike the splash, it neither finishes nor sets FLAG_ACTIVITY_SINGLE_TOP, so this screen
	 * stays on the back stack.
	 */
	final void navigateToHome() {

		if (this.navigator.getLanguageListReceived()) {

			this.sessionManager.setTrial(true);
			Intent intent = new Intent(this, MainHomeActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SelectLanguageActivity.class);
			this.sessionManager.setTrial(true);
			intent.putExtra("CallingActivity", "Trial");
			intent.putExtra("SystemLanguage", false);
			startActivity(intent);
		}

	}

	/**
	 * Opens AlertDialogActivity with the unknown_error label under key 1001.
	 */
	final void showUnknownError() {
		Intent alert = new Intent(this.context, AlertDialogActivity.class);
		alert.putExtra("1001", UiConfigHandler.getInstance()
				.getValueOrDefault(
						this.getResources().getString(R.string.unknown_error)));
		startActivity(alert);
	}

	/**
	 * Has the public void method(View) form that an android:onClick attribute needs, as do the
	 * other click methods here.
	 */
	public void onSignInClick(View view) {
		Intent intent = new Intent(this, SigninActivity.class);
		startActivity(intent);
	}

	public void onRegisterClick(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	public void onSelectLanguageClick(View view) {
		Intent intent = new Intent(this, SelectLanguageActivity.class);
		intent.putExtra("CallingActivity", "StartActivity");
		// Passes CallingActivity StartActivity and SystemLanguage true, where the trial path
		// passes Trial and false.
		intent.putExtra("SystemLanguage", true);
		startActivity(intent);
	}

}
