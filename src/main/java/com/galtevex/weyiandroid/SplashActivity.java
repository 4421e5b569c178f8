/*
 * Launch screen. On each resume it loads UI labels if none are loaded, shows the logo bitmaps with
 * a pulse animation, and asks the AccountManager for either the web server list or the UI
 * elements, depending on a setting. It then registers broadcastReceiver, a SplashReceiver bound to
 * this activity, for seven local broadcast actions. onPause undoes this by recycling the logo
 * bitmaps and unregistering the receiver, so every resume rebuilds both. navigateToHome and
 * showUnknownError are package-private methods that open the next screen or an error dialog.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.chat.BitmapSampler;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.Locale;

public class SplashActivity extends Activity {

	// GA
	private com.google.android.gms.analytics.Tracker tracker;
	/**
	 * Joined with trackingScreen in onResume to form the screen name Activity~Splash.
	 */
	private String trackingPrefix = "Activity~";
	private String trackingScreen = "Splash";

	ImageView logoView;

	private ImageView logoTextView;
	private ProgressBar progressBar;

	Boolean isLoaded = false;
	Boolean isStarted = false;

	AppSettings sessionManager;
	/**
	 * Created again in each onResume and used by cancelNavigation, the request calls and
	 * navigateToHome.
	 */
	AccountManager navigator;
	private boolean isOnline;
	private static final byte[] buffer = new byte[20];
	Context context;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GA
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		// Each onCreate wraps whatever default handler is current, except an earlier CrashReporter.
		CrashReporter reporter = new CrashReporter(this.tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				this.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(reporter);

		// set content view
		setContentView(R.layout.activity_splash);

		// set text logger
		FileLogger.getInstance();

		// context and session
		context = getApplicationContext();
		// Read on every resume for the language code and the webserver switch, and by
		// navigateToHome to set the trial flag.
		sessionManager = new AppSettings(context, this);

		if (AppConfig.isDebugBuild(context))
			isOnline = true;

	}

	/**
	 * Calls activateMarket on the navigator when one exists; onResume calls this right after
	 * creating a fresh navigator, so there it is never null.
	 */
	private void cancelNavigation() {
		if (this.navigator != null)
			this.navigator.activateMarket();

	}

	@Override
	protected void onResume() {
		super.onResume();

		logoView = (ImageView) findViewById(R.id.startWeyiLogo);
		logoTextView = (ImageView) findViewById(R.id.startWeyiText);
		navigator = new AccountManager(context, this);
		progressBar = (ProgressBar) this.findViewById(R.id.splash_progressBar);
		cancelNavigation();

		// load labels
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(
					sessionManager.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					sessionManager.getSystemLanguageCode() + ".json");
		}

		// GA
		tracker.setScreenName(trackingPrefix + trackingScreen);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		isLoaded = false;
		isStarted = false;

		progressBar.setProgress(20);

		Locale locale = Locale.getDefault();
		// Locale.equals compares language, country and variant, so zh_CN matches CHINA and plain
		// zh matches CHINESE, while zh_TW matches neither and takes the else branch. Both branches
		// decode the same logo; only the else branch also calls a_2.a.
		if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)) {
			logoView.setImageBitmap(BitmapSampler.decodeSampledResource(
					getResources(), R.drawable.launch_screen_logo,
					logoView.getMaxWidth(), logoView.getMaxHeight()));
		} else {
			logoView.setImageBitmap(BitmapSampler.decodeSampledResource(
					getResources(), R.drawable.launch_screen_logo,
					logoView.getMaxWidth(), logoView.getMaxHeight()));
			com.facebook.a.a_2.a(this);
		}

		// Each bitmap is sized from the view's max width and height and is recycled again in
		// onPause.
		logoTextView.setImageBitmap(BitmapSampler.decodeSampledResource(
				getResources(), R.drawable.launch_screen_text,
				logoTextView.getMaxWidth(), logoTextView.getMaxHeight()));

		// Chooses the first request: the web server list when the webserver setting is on,
		// otherwise the UI elements.
		boolean isEnabled = sessionManager.isWebserverEnabled();

		// Both branches run identical steps: log, pulse the logo, send the request and register
		// broadcastReceiver for the same seven actions.
		if (this.getIntent().getExtras() != null) {
			FileLogger.getInstance().log("Starting up Lumo Client ...", 'v',
					"Lumo-SplashActivity.", false);
			Animation pulsate = AnimationUtils
					.loadAnimation(this, R.anim.pulse);
			startAnimation(logoView, pulsate);
			if (isEnabled)
				navigator.requestWebServerList();
			else
				navigator.requestUiElements();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.registrationStatus");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.uiElementUpdate");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.unableToConnectToAPI");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageReady");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageOut");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageFailed");
			// Registered here and unregistered in onPause, so the receiver is active only while
			// the activity is resumed.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					broadcastReceiver, intentFilter);
		} else {
			FileLogger.getInstance().log("Starting up Lumo Client ...", 'v',
					"Lumo-SplashActivity.", false);
			Animation pulsate = AnimationUtils
					.loadAnimation(this, R.anim.pulse);
			startAnimation(logoView, pulsate);
			if (isEnabled)
				navigator.requestWebServerList();
			else
				navigator.requestUiElements();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.galtevex.weyiandroid.customer.WEBSERVERREADY");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.registrationStatus");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.uiElementUpdate");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.unableToConnectToAPI");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageReady");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageOut");
			intentFilter.addAction("com.galtevex.weyiandroid.customer.clientTrialUsageFailed");

			LocalBroadcastManager.getInstance(this).registerReceiver(
					broadcastReceiver, intentFilter);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recycles the bitmaps set in onResume; the cast holds because setImageBitmap stores the
		// image as a BitmapDrawable, and the null checks cover a pause before the views were
		// found.
		if (logoTextView != null)
			((BitmapDrawable) logoTextView.getDrawable()).getBitmap().recycle();
		if (logoView != null)
			((BitmapDrawable) logoView.getDrawable()).getBitmap().recycle();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);

		Locale locale = Locale.getDefault();
		// Same locale test as onResume, so a_2.b is paired with the a_2.a call made there.
		if (!(locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE))) {
			com.facebook.a.a_2.b(this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * If the language list was received, opens MainHomeActivity with FLAG_ACTIVITY_SINGLE_TOP;
	 * otherwise opens SelectLanguageActivity with CallingActivity Trial and SystemLanguage false.
	 * Either way the trial flag is set first and the splash finishes, leaving the back stack.
	 */
	final void navigateToHome() {

		if (this.navigator.getLanguageListReceived()) {

			this.sessionManager.setTrial(true);
			Intent intent = new Intent(this, MainHomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			this.sessionManager.setTrial(true);
			Intent intent = new Intent(this, SelectLanguageActivity.class);
			intent.putExtra("CallingActivity", "Trial");
			intent.putExtra("SystemLanguage", false);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Opens AlertDialogActivity with the unknown_error label under key 1001, without finishing the
	 * splash.
	 */
	final void showUnknownError() {
		Intent alert = new Intent(this.context, AlertDialogActivity.class);
		alert.putExtra("1001", UiConfigHandler.getInstance()
				.getValueOrDefault(
						this.getResources().getString(R.string.unknown_error)));
		startActivity(alert);
	}

	private void startAnimation(ImageView view, Animation animation) {
		view.startAnimation(animation);
	}

	final void resetLogo(ImageView view) {
		view.clearAnimation();
	}

	/**
	 * Empty body, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Field initializers and instance blocks run in source order during construction, so the null
	 * assignment comes first and the block below then installs the SplashReceiver before onCreate.
	 */
	private BroadcastReceiver broadcastReceiver = null;
	{
		broadcastReceiver = new SplashReceiver(this);
	}
	
}
