/*
 * Shows a title-less dialog with two buttons and returns the user's choice to the activity that
 * started it for a result. onCreate installs crash reporting and sets the layout. onResume loads
 * the UI text configuration if needed and fills the views from the launch intent. Each button
 * click sets RESULT_OK with a "1002" extra of "YES" or "NO" before finishing. When the intent
 * carries a "1004" extra, the dialog switches to phone-number texts and the meaning of the two
 * buttons is swapped.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * This activity represents a dialog that has a message, Yes and No buttons.
 * This provides a method for modules to inflate confirm dialog without much
 * work
 * 
 */
public class ConfirmationDialogActivity extends Activity {

	private Context context;
	private AppSettings activityHelper;

	private boolean networkAvailable;

	private TextView titleView;
	private TextView messageView = null;
	private Button yesButton;
	private Button noButton;

	private String phoneNumber;
	/**
	 * Set once "1004" is present; it reverses the answer each button sends.
	 */
	private boolean hasPhoneNumber = false;

	private AccountManager verificationManager;

	// Screen tracking
	private com.google.android.gms.analytics.Tracker tracker;
	private String screenPrefix = "Activity~";
	private String screenName = "ConfirmationDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();

		Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());

		// Make it the default exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		// Requested before setContentView at the end of onCreate, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this.getApplicationContext();
		activityHelper = new AppSettings(context, this);

		if (AppConfig.isDebugBuild(context)) {
			networkAvailable = true;
		}

		verificationManager = new AccountManager(context, this);

		setContentView(R.layout.activity_confirmation_dialog);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Screen tracking
		tracker.setScreenName(screenPrefix + screenName);
	    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					activityHelper.getSystemLanguageCode() + ".json");
		}

		populateViews();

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
	 * Ignores Back without calling super, so callers never get RESULT_CANCELED from a Back press.
	 */
	@Override
	public void onBackPressed() {
		// Disable Back button
	}

	/**
	 * Runs on every resume and re-reads the intent; default texts are set first, then overridden
	 * when "1004" is present.
	 */
	private void populateViews() {
		titleView = (TextView) findViewById(R.id.alert_confirm_title_tv);
		messageView = (TextView) findViewById(R.id.alert_confirm_msg_tv);
		noButton = (Button) findViewById(R.id.alert_confirm_no_btn);
		yesButton = (Button) findViewById(R.id.alert_confirm_yes_btn);

		// Both buttons get the same colour; the cast in setButtonColor needs GradientDrawable
		// backgrounds.
		setButtonColor(noButton, getResources().getColor(R.color.dialog_yellow));
		setButtonColor(yesButton, getResources().getColor(R.color.dialog_yellow));

		Intent startIntent = getIntent();

		if (startIntent != null) {
			// The "1002" extra carries the message body in, and the same key carries the answer
			// back out.
			String message = startIntent.getStringExtra("1002");

			titleView.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.warning_title)));
			messageView.setText(message);

			yesButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.warning_yes)));
			noButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.warning_no)));

			// hasExtra is true even when "1004" was put with a null value, so phone-number mode
			// depends only on the key being present.
			if (startIntent.hasExtra("1004")) {
				hasPhoneNumber = true;

				titleView.setText(UiConfigHandler.getInstance().getValueOrDefault(
						getResources().getString(R.string.create_an_account_9)));

				yesButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
						getResources().getString(R.string.warning_button)));
				noButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
						getResources().getString(R.string.create_an_account_11)));

				phoneNumber = startIntent.getStringExtra("1004");
			}
		}

	}

	private void setButtonColor(Button button, int color) {
		GradientDrawable draw = (GradientDrawable) button.getBackground();
		draw.setColor(color);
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

	public void onConfirmDialogBtnClick(View v) {
		Intent intent = new Intent();

		// Without "1004", No returns "NO" and Yes returns "YES"; with "1004" the two are swapped,
		// so No returns "YES" and Yes returns "NO". Every answer is sent with RESULT_OK, so
		// callers must read the value, not the result code.
		switch (v.getId()) {
		case R.id.alert_confirm_no_btn:

			if (hasPhoneNumber) {
				intent.putExtra("1002", "YES");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent.putExtra("1002", "NO");
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.alert_confirm_yes_btn:

			if (hasPhoneNumber) {
				intent.putExtra("1002", "NO");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent.putExtra("1002", "YES");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		// Clicks from any other view leave the activity open and set no result.
		default:
			break;
		}

	}

}
