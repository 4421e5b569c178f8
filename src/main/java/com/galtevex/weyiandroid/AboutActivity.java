package com.galtevex.weyiandroid;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseToolbarActivity {
    /**
     * Application context, set in onCreate and passed to the settings and profile helpers and to
     * the string loader.
     */
    Context context;
    private TextView versionText, rateText, legalText, termsText,  feedbackText, copyrightText;
    private com.galtevex.weyiandroid.settings.AppSettings toolbarHelper;
    com.galtevex.weyiandroid.libs.ClientProfileManager contentManager;
    private int titleBarHeight;

    /**
     * Joined with screenName as "Activity~About", the screen name sent with each screen view in
     * onResume.
     */
    private String screenPrefix = "Activity~";
    private String screenName = "About";
    private com.google.android.gms.analytics.Tracker tracker2;

    /**
     * Set to true by the legal and terms click handlers right after the matching link fetch is
     * requested.
     */
    boolean legalClicked = false, termsClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        tracker2 = application.getTracker();

        //Handler for unhandled exceptions
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(
                    tracker2, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        context = getApplicationContext();
        toolbarHelper = new com.galtevex.weyiandroid.settings.AppSettings(context, this);
        contentManager = new com.galtevex.weyiandroid.libs.ClientProfileManager(context, this);

        versionText = (TextView) findViewById(R.id.about_version_tv);
        rateText = (TextView) findViewById(R.id.about_rate_tv);
        legalText = (TextView) findViewById(R.id.about_legal_tv);
        termsText = (TextView) findViewById(R.id.about_terms_tv);
        feedbackText = (TextView) findViewById(R.id.about_feedback_tv);
        copyrightText = (TextView) findViewById(R.id.about_copyright_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen name for Google Analytics reporting
        tracker2.setScreenName(screenPrefix + screenName);
        // Send a screen view.
        tracker2.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //First step for language checking
        if (UiConfigHandler.getInstance().isJsonEmpty()) {
            // Runs only when no strings are loaded. The system language code picks both the
            // language and the file, so a code of "fr" loads "fr.json". It must run before
            // setupActionBar and populateTexts, because they read every label through
            // getValueOrDefault.
            UiConfigHandler.getInstance().setLanguage(toolbarHelper.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, toolbarHelper.getSystemLanguageCode() + ".json");
        }

        setupActionBar();

        populateTexts();

        // Registered on each resume and removed in onPause, so the one weblinkReceiver object is
        // registered at most once at a time. Broadcasts sent while the screen is paused are not
        // received here.
        IntentFilter webIntentFilter = new IntentFilter();
        webIntentFilter.addAction("com.galtevex.weyiandroid.customer.weblinkRetrieved");
        LocalBroadcastManager.getInstance(this).registerReceiver(weblinkReceiver, webIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weblinkReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupActionBar() {
        // The height is measured again on each resume and passed to setTitle2 along with the
        // localized about_1 title.
        titleBarHeight = getActionBarHeight();

        setHomeUpIndicator(R.drawable.ic_action_back_small);

        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_1)), titleBarHeight);
        setTitlePadding(0, 90);
    }

    private void populateTexts() {

        String nowStr = "", versionStr = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Keeps the part of versionName before its first hyphen, so a name of the form
            // A.B.C-tag is shown as A.B.C.
            versionStr = pInfo.versionName.substring(0, pInfo.versionName.indexOf("-"));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the screen shows 0.0.0 and the error is logged as
            // non-fatal.
            versionStr = "0.0.0";
            logError(e, null, false, false);
        }

        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first four characters of the yyyy-MM-dd HH:mm:ss pattern are the year field, so
        // nowStr holds only the current four-digit year.
        nowStr = sdfDate.format(now).toString().substring(0, 4);
        versionText.setText(versionStr);

        rateText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_2)));

        legalText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_3)));

        termsText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_5)));

        feedbackText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_4)));

        // Builds two lines: about_5 on the first, then about_6, the year and about_7 joined by
        // single spaces on the second.
        String aboutText = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_5))
                + "\n" + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_6)) + " " + nowStr
                + " " + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_7));

        copyrightText.setText(aboutText);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for home and settings, which are handled here; any other item reports
        // whatever the superclass returns.
        boolean isHandled = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
            {

                // Both branches call finish, so home leaves the screen whatever isTrial returns.
                if (toolbarHelper.isTrial()) {
                    finish();
                } else {
                    finish();
                }

                break;
            }
            // Consumed without doing anything.
            case R.id.action_settings:
            {
                break;
            }
            default:
            {
                isHandled = super.onOptionsItemSelected(item);
                break;
            }

        }
        return isHandled;
    }


    public void onRateWeyiClick(View view) {
        tracker2.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("RateLumora")
                .setAction("onClick")
                .setLabel("To Playstore for Rating")
                .setValue(1L)
                .build());

        // The market: scheme opens the store app. If no activity can handle it, the
        // ActivityNotFoundException leads to the web store page for the same package id.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    public void onAboutLegalClick(View view) {
        // Only requests the privacy link and records the request in legalClicked; this method
        // opens nothing.
        contentManager.fetchPrivacyLink();
        legalClicked = true;
    }

    public void onTermsAndConditionsClick(View view) {
        contentManager.fetchTermsLink();
        termsClicked = true;
    }

    public void onFeedbackClick(View view) {
        tracker2.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Feedback")
                .setAction("onClick")
                .setLabel("Requesting FeedbackActivity")
                .setValue(1L)
                .build());
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Built once per activity with a reference to it, so onResume and onPause register and
     * unregister this same object.
     */
    private BroadcastReceiver weblinkReceiver = new AboutWeblinkReceiver(this);

    /**
     * Writes one error line to the file log and sends one exception hit to analytics. The note in
     * el is used only when it is not null, empty or a single space. With singlePart false only the
     * note is appended; with true the exception message comes first, then "\n(CONT): " and the
     * note. Without a note, the message follows the formatted exception. stopApp only sets the
     * hit's fatal flag and does not end the app.
     */
    private void logError(Exception e, String el, boolean singlePart, boolean stopApp) {
        if (el != null && !el.equalsIgnoreCase("") && !el.equalsIgnoreCase(" ")) {
            if (!singlePart) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + el, 'e', "Lumora-AboutActivity..", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage() + "\n(CONT): " + el, 'e', "Lumora-AboutActivity..", true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                    + ": " + e.getMessage(), 'e', "Lumora-AboutActivity..", true);
        }

        tracker2.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                        .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                        .setFatal(stopApp)
                        .build()
        );
    }
}
