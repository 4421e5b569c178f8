/*
 * Shows a web page in a WebView, with the URL and the toolbar title taken from the launching
 * intent's "1008" and "1009" string extras. onCreate sets up analytics, the crash handler and
 * settings. Every onResume then reports the screen view, loads the UI config if it is still empty,
 * and rebuilds the toolbar and the WebView, so the page is loaded again each time the activity
 * comes back to the foreground. The toolbar's home button closes the activity.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class FAQWebViewActivity extends BaseToolbarActivity {

    private Context context;
    private String titleText;
    private int titleBarHeight;
    private AppSettings settings;

    /**
     * Joined with screenTagPrefix, this gives the screen name "Activity~FAQWebView" that is sent
     * to analytics on each resume.
     */
    private static final String screenName = "FAQWebView";
    private static final String screenTagPrefix = "Activity~";
    private Tracker tracker8;

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Google Analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker is fetched first because the crash handler installed next is built with it.
        // That handler wraps the current default handler, except an earlier CrashReporter.
        tracker8 = application.getTracker();

        //Set uncaught exception handler with CrashReporter
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker8, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        //Intialize global context
        context = getApplicationContext();
        settings = new AppSettings(context, FAQWebViewActivity.this);

        progressBar = new ProgressBar(context);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_web_view;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Send the screen name and a hit
        tracker8.setScreenName(screenTagPrefix + screenName);
        tracker8.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //If UI config JSON is not loaded, load it for the system language
        if(UiConfigHandler.getInstance().isJsonEmpty()){
            // The same system language code sets the language and names the file: a code of "en"
            // sets language "en" and loads "en.json".
            UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, settings.getSystemLanguageCode() + ".json");
        }
        // Both calls run on every resume, after the config check, so initViews reads the "1008"
        // extra and reloads the page each time the activity is resumed.
        setupActionBar();
        initViews();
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

    private void setupActionBar(){
        titleBarHeight = this.getActionBarHeight();
        // A missing "1009" extra gives a null title text, which is passed on to setTitle2 as is.
        titleText = getIntent().getStringExtra("1009");
        setHomeUpIndicator(R.drawable.ic_action_back_small);
        setTitle2(titleText, titleBarHeight);
        setTitlePadding(0, 90);
    }

    private void initViews(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on for every page loaded here, including pages reached by following
        // links from the first one.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("1008"));
        webView.setWebChromeClient(new FaqChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new FaqWebViewClient(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home. Finishing returns to whatever
            // activity lies below rather than to a fixed parent, and returning true marks the
            // click as handled.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
