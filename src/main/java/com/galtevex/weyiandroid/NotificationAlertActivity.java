package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * Alert shown over the lock screen. It closes on decline, accept, screen off, or 20 seconds after
 * a resume.
 */
public class NotificationAlertActivity extends Activity {
	private Context appContext;				//Context of Weyi
	private AppSettings settings;			//Settings of app
	private MediaPlayer ringtonePlayer;		//Media player used for ringtone
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this); //Closes the alert when the screen turns off
	
	private String title, message;			//Received intent data
	private TextView titleView, messageView;	//General purpose textview used for various informations
	
	private com.google.android.gms.analytics.Tracker tracker;	//Declare tracker
	private String screenPrefix = "Activity~";	//Prefix used for view name
	private String screenName = "WeyiNotification";		//Name of current view
	boolean debugEnabled;					//If app is in debug mode than it is true
	
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper.
	 */
	private final Handler timeoutHandler = new TimeoutHandler(this);	//Handler that closes the alert after a timeout
	
	//Message that closes the alert after a timeout
	final static int TIMEOUT_MSG = 0x1100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = ((AnalyticsApplication) getApplication()).getTracker(); //Get Application's tracker
		
		//Setup uncaught exception handler
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
		CrashReporter initializeCR = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
		// The new handler receives the previous default handler, and is installed only when
		// no CrashReporter is the default yet.
		Thread.setDefaultUncaughtExceptionHandler(initializeCR);
		}
		
		//Initialize local variables
		appContext = getApplicationContext();
		settings = new AppSettings(appContext, this);
		
		//If it is a debug build, logging is enabled.
		if (AppConfig.isDebugBuild(appContext)) {
			// Never reset to false, so debugEnabled stays false unless this is a debug build.
			debugEnabled = true;
		}
		
		//Show over the lock screen and turn the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		this.setContentView(R.layout.notification_alert);
		
		//Initialize views, buttons...etc
		titleView = (TextView) findViewById(R.id.notification_title_tv);
		messageView = (TextView) findViewById(R.id.notification_msg_tv);
		// The views must be found first, because bindIntentData writes to them.
		bindIntentData();
		
		//Register receiver for screen off function
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		//Initialize ringtone... at local variable
		ringtonePlayer = MediaPlayer.create(this, R.raw.custom_notification_ringtone);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		tracker.setScreenName(screenPrefix + screenName);			//Sends screen name along with prefix (Class Name) for GA view tracking
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());	//Send screen view
		
		//Print log if debug is enabled.
		if (debugEnabled) {
			FileLogger.getInstance().log("On Resume.....!!!!!", 'i', "Weyi-WeyiNotificatio", false);
		}
		
		//Load UI config for the system language if not loaded yet
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			// The language is set before loading, and the file name is the system language code
			// followed by ".json".
			UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(appContext, settings.getSystemLanguageCode() + ".json");}
		
		//Play ringtone
		try {
			// Skips start when MediaPlayer.create returned null, or when the ringtone is already
			// playing after a repeated resume.
			if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
				ringtonePlayer.start();
			}
				
		} catch (Exception e) {
			// Playback failures are logged and otherwise ignored, so the alert still shows.
			FileLogger.getInstance().log(e.getLocalizedMessage(), 'w', "Weyi-AudioChatFile..", true);
			e.printStackTrace();
		}
		
		//Initialize views, buttons...etc
		bindIntentData();
		
		//Start activity timeout process
		Message msg = Message.obtain(timeoutHandler, TIMEOUT_MSG);
		// 20000 ms is 20 seconds. Each resume posts another message, and the first one to fire
		// closes the alert.
		timeoutHandler.sendMessageDelayed(msg, 20000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//Print log if debug is enabled.
		if (debugEnabled) {
			FileLogger.getInstance().log("On Pause.....!!!!!", 'i', "Weyi-WeyiNotificatio", false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//Print log if debug is enabled.
		if (debugEnabled) {
			FileLogger.getInstance().log("On Destroy.....!!!!!", 'i', "Weyi-WeyiNotificatio", false);
		}
		
		//Reset ringtone
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.release();
		}
		//Reset timer
		timeoutHandler.removeMessages(TIMEOUT_MSG);
		
		//Unregister receiver for screen off function
		if (screenOffReceiver != null) {
			// Nulling the field marks the receiver as unregistered; unregistering the same
			// receiver twice throws IllegalArgumentException.
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		//Back button is disabled
	}
	
	// --------
	// This method will bind intent data
	private void bindIntentData() {
		//Get intent object from home activity
		Intent notificationIntent = getIntent();
		
		//Bind intent object to corresponding views
		if (notificationIntent != null) {
			// A missing extra yields null, which setText shows as empty text.
			title = notificationIntent.getStringExtra("1016");
			message = notificationIntent.getStringExtra("1017");
		}
		else {
			// This fallback text applies only when there is no intent at all, not when the extras
			// are missing.
			title = "Default Title";
			message = "Default Message";
		}
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}
	
	// -------- --------- --------- --------- --------- --------- --------- --------- --------- --------- --------- --------- 
	// onClick event handler method of activity
	public void onNotificationDeclineBtnClick(View view) {
		// finish() only schedules destruction, so the rest of this method still runs.
		finish();
		moveTaskToBack(true);
		
		//Close previous handled messages
		timeoutHandler.removeMessages(TIMEOUT_MSG);
	}
	
	// Handles accept button click event.
	public void onNotificationAcceptBtnClick(View view) {
		// HomeActivity is started before this alert finishes.
		Intent callingIntent = new Intent(this, HomeActivity.class);
		startActivity(callingIntent);
		
		// Removing the timeout message keeps the pending close from firing after this point.
		finish();
		
		//Close previous handled messages
		timeoutHandler.removeMessages(TIMEOUT_MSG);
	}
}
