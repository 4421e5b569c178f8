/*
 * Dialog-style screen without a title bar. It shows the string extra under key 1007 as the message
 * and, when present, the extra under key 1009 as the title. Back does nothing, so the OK button is
 * how it closes here. Each resume records a screen view and loads labels if none are loaded.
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
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class SuccessDialogActivity extends Activity {

	private Button okButton;
	private TextView titleView, messageView;
	private Context context;
	private AppSettings sessionManager;

	private com.google.android.gms.analytics.Tracker tracker;
	private String trackingPrefix = "Activity~";
	private String trackingScreen = "SuccessDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GA
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getTracker();
		CrashReporter reporter = new CrashReporter(this.tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				this.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(reporter);

		// requestWindowFeature must run before setContentView, which otherwise throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_success_dialog);

		this.context = getApplicationContext();
		sessionManager = new AppSettings(this.context, this);
		this.okButton = (Button) this.findViewById(R.id.success_dialog_ok_btn);
		((GradientDrawable) okButton.getBackground()).setColor(getResources().getColor(R.color.dialog_yellow));
		this.messageView = (TextView) findViewById(R.id.success_dialog_msg_tv);

		Intent calledIntent = getIntent();

		// The title view is found and set only when a 1009 extra is present; otherwise the
		// layout's title text stays.
		if (calledIntent.hasExtra("1009")) {
			this.titleView = (TextView) findViewById(R.id.success_dialog_title_tv);
			this.titleView.setText(calledIntent.getStringExtra("1009"));
		}

		if (calledIntent != null) {
			String msg = calledIntent.getStringExtra("1007");
			this.messageView.setText(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// GA
		tracker.setScreenName(trackingPrefix + trackingScreen);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// load labels
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(
					sessionManager.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					sessionManager.getSystemLanguageCode() + ".json");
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
	 * Empty, so back cannot dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		// Returning true shows the inflated menu_empty menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// action_settings is consumed with no action; all other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishes only when the clicked view is the OK button; after finish, the switch falls through
	 * to the empty default.
	 */
	public void onSuccessOkBtnClick(View view) {
		switch (view.getId()) {

		case R.id.success_dialog_ok_btn:
			finish();

		default:
			break;
		}
	}

}
