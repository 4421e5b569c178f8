/*
 * Shows a message screen whose text and behaviour come from launch intent extras, read again on
 * every resume. onCreate installs crash reporting, removes the title bar and binds the views.
 * onResume reports the screen view, loads the UI text configuration when it is empty, then calls
 * updateDialogContent, which picks one of three modes. A disconnect notice also schedules a
 * dismissal through the main-thread handler, and a login warning logs the account out and returns
 * to the splash screen when OK is pressed. Back presses are ignored, so the OK button and the
 * scheduled dismissal are the ways out.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class AlertDialogActivity extends Activity {

	/**
	 * Created in onCreate on the main thread, so runnables posted by scheduleDismiss run on the UI
	 * thread.
	 */
	private Handler handler;
	private Context context;
	
	private AppSettings activityHelper;

	private TextView titleView;
	private TextView messageView;
	private Button alertOkButton;

	private String message;

	/**
	 * Mode flags filled from extras "1013", "1014" and "1015"; each defaults to false when its
	 * extra is absent.
	 */
	private boolean isDisconnected = false;
	private boolean showOkButton = false;
	private boolean isLoginWarning = false;
	boolean okClicked = false;

	// Screen tracking
	private com.google.android.gms.analytics.Tracker tracker;
	/**
	 * Joined as "Activity~AlertDialog" for the screen-view hit sent in onResume.
	 */
	private String screenPrefix = "Activity~";
	private String screenName = "AlertDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();

		// Wraps whichever handler is the default right now, unless a CrashReporter is already
		// the default.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker,
					Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());

			// Make it the default exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}

		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert_dialog);

		context = this.getApplicationContext();
		activityHelper = new AppSettings(context, this);

		titleView = (TextView) findViewById(R.id.alert_dialog_title_tv);
		messageView = (TextView) findViewById(R.id.alert_dialog_msg_tv);
		// The cast below needs the button's background to be a GradientDrawable (a shape
		// drawable); any other background type throws ClassCastException.
		alertOkButton = (Button) findViewById(R.id.alert_dialog_ok_btn);
		((GradientDrawable) alertOkButton.getBackground()).setColor(this.getResources()
				.getColor(R.color.dialog_yellow));

		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Screen tracking
		tracker.setScreenName(screenPrefix + screenName);
	    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		// Runs only when the configuration is empty; the file requested is the system language
		// code followed by ".json".
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					activityHelper.getSystemLanguageCode() + ".json");
		}
		// Called on every resume, so the dialog is rebuilt from the intent each time the activity
		// returns to the foreground.
		updateDialogContent();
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
	 * Because super is not called, the OK button or the scheduled dismissal must close the dialog.
	 */
	@Override
	public void onBackPressed() {
		// Disable Back Button
	}

	private void updateDialogContent() {
		Intent startIntent = getIntent();
		if (startIntent != null) {
			// Extras: "1001" is the message text, "1013" selects disconnect mode, "1014" shows OK
			// in that mode, "1015" selects the login warning. With a null intent the flags keep
			// their false defaults and message stays null.
			message = startIntent.getStringExtra("1001");
			isDisconnected = startIntent.getBooleanExtra("1013", false);
			showOkButton = startIntent.getBooleanExtra("1014", false);
			isLoginWarning = startIntent.getBooleanExtra("1015", false);
		}

		// Disconnect mode takes precedence: with both "1013" and "1015" set, this branch runs and
		// the login-warning branch is skipped.
		if (isDisconnected) {
			titleView.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.first_disconnect_1)));

			if (showOkButton) {
				alertOkButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
						getResources().getString(R.string.warning_ok)));
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				alertOkButton.setVisibility(View.INVISIBLE);
			}

			// Scheduled whether or not the OK button is shown.
			scheduleDismiss();
		} else if (isLoginWarning) {
			titleView.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.login_warning_title)));
			alertOkButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.warning_ok)));
		} else {
			titleView.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.warning_title)));
			alertOkButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.warning_ok)));
		}

		messageView.setText(message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings_text, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onAlertOkBtnClick(View view) {
		switch (view.getId()) {
		case R.id.alert_dialog_ok_btn:

			// A login warning signs the user out and restarts from SplashActivity; finish then
			// removes this dialog.
			if (isLoginWarning) {
				AccountManager accountManager = new AccountManager(context, this);
				accountManager.logout();
				startActivity(new Intent(this, SplashActivity.class));				
				finish();
			} else {
				if (showOkButton) {
					// okClicked is set only when the "1014" extra was true.
					okClicked = true;
					finish();
				} else {
					finish();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Passes this activity to a FinishIfDoneRunnable that the handler runs 2000 ms later.
	 */
	final void scheduleDismiss() {
		final FinishIfDoneRunnable finisher = new FinishIfDoneRunnable(this);
		handler.postDelayed(finisher, 2000);
	}

	/**
	 * Returns false only when neither Wi-Fi nor mobile data is connected or connecting. Wi-Fi off
	 * with mobile on gives true, Wi-Fi on with mobile off gives true, and both off gives false.
	 * Each state is also written to the file log.
	 */
	final boolean checkNetworkConnectivity() {
		boolean isConnected = true;
		boolean wifiConnected;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (networkInfoWifi.isConnectedOrConnecting()) {
			FileLogger.getInstance()
					.log("Wifi Present.", 'i', "Demo-AlertDialogActi", false);
			wifiConnected = true;
		} else {
			FileLogger.getInstance().log("Wifi not connected.", 'i', "Demo-AlertDialogActi", false);
			wifiConnected = false;
		}
		// A null mobile NetworkInfo, as on devices without mobile networking, counts as not
		// connected.
		if (networkInfoMobile != null && networkInfoMobile.isConnectedOrConnecting()) {
			FileLogger.getInstance().log("Mobile Present.", 'i', "Demo-AlertDialogActi", false);
		} else {
			FileLogger.getInstance().log("Mobile not connected.", 'i', "Demo-AlertDialogActi", false);
			isConnected = wifiConnected; // Without mobile data only Wi-Fi counts
		}

		return isConnected;
	}

}
