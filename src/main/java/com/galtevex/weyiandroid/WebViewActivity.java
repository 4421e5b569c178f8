/*
 * Shows a web page in a WebView under a BaseToolbarActivity toolbar, with the URL from intent
 * extra 1008 and the title from extra 1009, as AboutWeblinkReceiver sends them. onCreate sets up
 * analytics, crash reporting and settings. Each onResume records a screen view, loads labels if
 * none are loaded, then rebuilds the toolbar and loads the URL, so the page loads again whenever
 * the screen resumes.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class WebViewActivity extends BaseToolbarActivity {

	private int titleBarHeight;
	private String pageTitle;

	ProgressBar progressBar;
	WebView webView;
	private Context context;
	private AppSettings sessionManager;

	private com.google.android.gms.analytics.Tracker tracker;
	private String trackingPrefix = "Activity~";
	private String trackingScreen = "WebView";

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

		this.context = getApplicationContext();
		this.sessionManager = new AppSettings(context, this);

		// Replaced in initWebView by the progress bar from the layout.
		this.progressBar = new ProgressBar(this.context);
	}

	@Override
	protected int getLayoutId() {
		// Supplies the layout through the getLayoutId override.
		return R.layout.activity_web_view;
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
					this.sessionManager.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					sessionManager.getSystemLanguageCode() + ".json");
		}

		// The toolbar and web view are set up on every resume, after the labels load.
		initToolbar();
		initWebView();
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

	private void initToolbar() {
		this.titleBarHeight = getActionBarHeight();
		this.setHomeUpIndicator(R.drawable.ic_action_back_small);
		// Null when the sender adds no 1009 extra, as AboutWeblinkReceiver does when neither its
		// terms nor legal flag is set.
		this.pageTitle = this.getIntent().getStringExtra("1009");
		this.setTitle2(this.pageTitle, this.titleBarHeight);
		this.setTitlePadding(0, 90);
	}

	private void initWebView() {
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
		this.webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		this.webView.loadUrl(this.getIntent().getStringExtra("1008"));
		this.webView.setWebChromeClient(new WebChromeProgressClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebLinkClient(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's home (up) item closes the screen; all other items go to the superclass.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
