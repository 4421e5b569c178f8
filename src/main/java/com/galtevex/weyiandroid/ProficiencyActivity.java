/*
 * Shows a list of proficiency levels and wires it to the profile loader and a local broadcast.
 * onCreate prepares analytics, crash reporting, settings, the ClientProfileManager and a progress
 * dialog. Each onResume makes sure the label table is loaded, sets the title, reads the intent
 * extras and asks the loader to fetch proficiencies. It also listens for the
 * "clientSelectProficiency" broadcast while the screen is in the foreground. populateList and
 * extractNames are package-visible helpers that turn MediaInfo entries into list rows, and each
 * row click goes to a ProficiencyItemClickListener holding this activity.
 */
package com.galtevex.weyiandroid;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MediaInfo;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProficiencyActivity extends BaseToolbarActivity{

	private com.google.android.gms.analytics.Tracker tracker14;
	private String activityPrefix = "Activity~";
	private String screenName = "Proficiency";

	int languageId;
	int selectedPosition;
	private int titleBarHeight;

	ProgressDialog progressDialog;
	private AppSettings session;

	Context context;
	ClientProfileManager loader;

	ListView listView;

	String callingActivity;
	JSONArray languages;

	private boolean systemLanguage;
	private boolean hasConnection;

	private BroadcastReceiver clientSelectReceiver = new ProficiencyReceiver(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics initialize
		tracker14 = ((AnalyticsApplication) getApplication()).getTracker();

		// Start analytics listener for caught exceptions
		Thread.UncaughtExceptionHandler defaultUEH = Thread
				.getDefaultUncaughtExceptionHandler();
		// The handler is wrapped only when it is not already a CrashReporter, so creating this
		// activity again does not stack one reporter inside another.
		if (!(defaultUEH instanceof CrashReporter)) {
			CrashReporter myCustomReporter = new CrashReporter(tracker14, defaultUEH,
					getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(myCustomReporter);
		}

		context = getApplicationContext();

		setHomeUpIndicator(R.drawable.ic_action_back_small);

		session = new AppSettings(context, this);

		// Is debug build?
		if (AppConfig.isDebugBuild(context)) {
			// Only debug builds set this to true; in any other build it keeps the field default,
			// false.
			hasConnection = true;
		}

		loader = new ClientProfileManager(context, this);
		progressDialog = new ProgressDialog(this);

	}

	@Override
	protected int getLayoutId() {
		// Uses this activities' layout
		return R.layout.activity_proficiency;
	}

	@Override
	protected void onResume() { // Start analytics screen listener
		super.onResume();

		tracker14.setScreenName(activityPrefix + screenName); // Analytics
		tracker14.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Pull in labels dynamically from json
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			// If system json empty reset the language and start loading and wait
			UiConfigHandler.getInstance().setLanguage(
					session.getSystemLanguageCode());
			// When the label table is empty, the language is reset to the system code and that
			// code's file is loaded, for example "en" gives "en.json", so setupLabels below finds
			// translated values.
			UiConfigHandler.getInstance().loadAndWait(context,
					session.getSystemLanguageCode() + ".json");
		}

		// Labels are set before initViews, so the title is in place before the proficiency fetch
		// starts.
		setupLabels();

		initViews();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.galtevex.weyiandroid.customer.clientSelectProficiency");
		// The receiver is registered here and unregistered in onPause, so selection broadcasts
		// reach it only while this screen is resumed; each registration has a matching removal.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				clientSelectReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				clientSelectReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setupLabels() {
		Resources res = getResources();
		titleBarHeight = getActionBarHeight();
		// The resource string is passed to getValueOrDefault, which returns the translated label
		// or falls back to the resource text.
		setTitle2(UiConfigHandler.getInstance().getValueOrDefault(
				res.getString(R.string.lan_level_6)), titleBarHeight);
		setTitlePadding(0, 90);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.select_proficiency_listview);
		// With no extras, callingActivity, systemLanguage and languageId keep their earlier
		// values, or null, false and 0 on the first resume.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			callingActivity = extras.getString("CallingActivity");
			systemLanguage = extras.getBoolean("SystemLanguage");
			languageId = extras.getInt("LanguageId");
		}
		// This runs on every resume, so the list is requested again each time the screen comes
		// back.
		loader.fetchProficiencies();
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
		boolean success;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation rebuilds the language selection screen from the saved CallingActivity
			// and SystemLanguage extras, and then finish removes this screen from the back stack.
			Intent activity = new Intent(this, SelectLanguageActivity.class);
			activity.putExtra("CallingActivity", callingActivity);
			activity.putExtra("SystemLanguage", systemLanguage);
			startActivity(activity);
			finish();
			success = true;
			break;

		default:
			success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

	void populateList(ListView list, String[] listItems) {
		// Each row uses language_layout, with its text placed in language_tv.
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.language_layout,
				R.id.language_tv, listItems));

		// Set item clicked listener
		list.setOnItemClickListener(new ProficiencyItemClickListener(this));

	}

	/**
	 * Returns each MediaInfo's URL in list order, so row i matches mediaList index i; an empty
	 * list gives an empty array.
	 */
	String[] extractNames(ArrayList<MediaInfo> mediaList) {
		String[] retNames = new String[mediaList.size()];

		for (int i = 0; i < retNames.length; i++) {
			retNames[i] = mediaList.get(i).getUrl();
		}

		return retNames;
	}

	/**
	 * A null, empty or single-space contMsg logs only the exception message. Otherwise isContinued
	 * chooses between contMsg alone and the message followed by "(CONT): " and contMsg. For
	 * example, message "timeout" with contMsg "retry" and isContinued true logs "...:
	 * timeout\n(CONT): retry". Every call also sends an analytics exception hit with the given
	 * isFatal flag.
	 */
	final void logError(Exception e, String contMsg, boolean isContinued, boolean isFatal) {
		if (contMsg == null || contMsg.equalsIgnoreCase("")
				|| contMsg.equalsIgnoreCase(" ")) {
			// Log the error
			FileLogger.getInstance().log(
					ErrorFormatter.format(Thread.currentThread().getName(), e)
							+ ": " + e.getMessage(), 'e',
					"Weyi-ProficiencyActi", true);
		} else {
			if (!isContinued) {
				FileLogger.getInstance().log(
						ErrorFormatter.format(Thread.currentThread().getName(),
								e) + ": " + contMsg, 'e',
						"Weyi-ProficiencyActi", true);
			} else {
				FileLogger.getInstance().log(
						ErrorFormatter.format(Thread.currentThread().getName(),
								e)
								+ ": " + e.getMessage() + "\n(CONT): "
								+ contMsg, 'e', "Weyi-ProficiencyActi", true);
			}
		}

		// Log exception to analytics
		tracker14.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(
				ErrorFormatter.format(Thread.currentThread().getName(), e)).setFatal(
				isFatal).build());

	}
}
