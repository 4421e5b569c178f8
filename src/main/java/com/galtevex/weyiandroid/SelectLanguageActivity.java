package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import org.json.JSONArray;

/**
 * Lists either system languages or the client's selectable languages, depending on the
 * "SystemLanguage" extra. Both lists arrive by local broadcast.
 */
public class SelectLanguageActivity extends BaseToolbarActivity {

    Context context;
    ProgressDialog progressDialog;
    AppSettings sessionManager;
    /**
     * Stays null unless the intent carries extras. It is unboxed in onCreate and navigateBack, so
     * callers must always supply both "SystemLanguage" and "CallingActivity".
     */
    Boolean systemLanguage;
    private boolean connected;
    String callingActivity;
    private TextView trialHeader;
    Boolean isTrial = false;
    private boolean fromTrialSetting = false;
    private int titleBarHeight;

    // Local broadcast receivers for the system and selectable language lists
    private BroadcastReceiver systemLanguageReceiver = new ClientSystemLanguageReceiver(this);
    private BroadcastReceiver languageSelectReceiver = new ClientSelectLanguageReceiver(this);

    ListView listView;
    JSONArray languages;
    String selectedLanguage;
    int selectedIndex;

    ClientProfileManager languageLoader;

    // Google Analytics Tracking
    private Tracker tracker21;
    private String screenPrefix = "Activity~";
    private String screenName = "SelectLanguage";

    @Override
    protected void  onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Obtain the tracker object
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker21 = application.getTracker();

        // Set up uncaught exception handler
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter( tracker21,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        context = getApplicationContext();

        setHomeUpIndicator(R.drawable.ic_action_back_small);

        sessionManager = new AppSettings(context, SelectLanguageActivity.this);

        if(AppConfig.isDebugBuild(context))
            connected = true;
        else
            connected = false;

        // Read once at creation. Later changes to the trial state are not seen until the screen is
        // recreated.
        isTrial = sessionManager.isTrial();

        languageLoader = new ClientProfileManager(context, this);

        progressDialog = new ProgressDialog(this);

        // Retrieve extra arguments from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callingActivity = extras.getString("CallingActivity");
            systemLanguage = extras.getBoolean("SystemLanguage");
        }

        // The caller name is compared ignoring case. Only "TrialSetting" marks the screen as
        // opened from the trial settings page.
        if (callingActivity.equalsIgnoreCase("TrialSetting"))
            fromTrialSetting = true;

        listView = (ListView) findViewById(R.id.select_language_listview);

        // Get the list of system languages
        if (systemLanguage) {
            // The request is started in onCreate, while the receivers are only registered in
            // onResume.
            languageLoader.fetchSystemLanguages();
        }

        // Get the list of available languages for this client
        else {
            languageLoader.fetchLanguagesToSelect();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_language;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set screen name for GA
        tracker21.setScreenName(screenPrefix+screenName);
        tracker21.send(new HitBuilders.ScreenViewBuilder().build());

        if(UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage( sessionManager.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, sessionManager.getSystemLanguageCode()+".json");
        }

        setupActionBar();
        setupClickListeners();
        showTrialHeader();

        // Register a local broadcast receiver
        IntentFilter receiverFilter = new IntentFilter();
        // Registered in onResume and removed in onPause, so language lists are received only while
        // the screen is in the foreground. Both steps must stay paired.
        receiverFilter.addAction("com.galtevex.weyiandroid.customer.clientSystemLanguage");
        LocalBroadcastManager.getInstance(this).registerReceiver(systemLanguageReceiver, receiverFilter);

        IntentFilter selectLanguageFilter = new IntentFilter();
        selectLanguageFilter.addAction("com.galtevex.weyiandroid.customer.clientSelectLanguage");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageSelectReceiver, selectLanguageFilter);

    }

    @Override
    protected void onPause(){
        super.onPause();

        // Unregister receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(systemLanguageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageSelectReceiver);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

        // The default back behavior is replaced, so the screen always reopens a chosen activity
        // and finishes.
        navigateBack();
    }

    /**
     * Inflate the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Will not show the 3 dots
        getMenuInflater().inflate(R.menu.menu_empty, menu);

        return true;
    }

    /**
     * Handle options menu selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home arrow uses the same routing as the back key.
        if (id == android.R.id.home) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialize the Action Bar with UI components
     */
    private void setupActionBar() {
        titleBarHeight = getActionBarHeight();

        // The indicator was already set in onCreate. This only reapplies it for non-trial users or
        // when the screen was opened from trial settings.
        if (!isTrial || fromTrialSetting) {
            setHomeUpIndicator(R.drawable.ic_action_back_small);
        }

        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.lan_select)), titleBarHeight);
        setTitlePadding(0, 90);
    }

    /**
     * For a free trial user, show a short message at the top to select a language
     */
    private void showTrialHeader() {

        // The header is only ever made visible here, never hidden.
        if (isTrial) {
            // Get a reference to the header
            trialHeader = (TextView) findViewById(R.id.select_language_trial_header);

            // Set up the select language header text
            trialHeader.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.trial_select_language_label)));

            trialHeader.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Setup the view with action listeners
     */
    private void setupClickListeners() {

        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new SelectLanguageClickListener(this));
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new SelectLanguageRetryListener(this));
    }

    /**
     * Navigate back to the correct activity
     */
    final void navigateBack() {

        // This is a system language
        if (systemLanguage) {
            // Caller names are matched ignoring case. Any unrecognized caller falls back to
            // MainHomeActivity.
            if (callingActivity.equalsIgnoreCase("HomeActivity"))
                startActivity(new Intent(context, MainHomeActivity.class));
            else if (callingActivity.equalsIgnoreCase("SettingsActivity"))
                startActivity(new Intent(context, SettingsActivity.class));
            else if (callingActivity.equalsIgnoreCase("SettingsTrialPage"))
                startActivity(new Intent(context, SettingsTrialPage.class));
            else
                startActivity(new Intent(context, MainHomeActivity.class));
        }

        // This is a normal language
        else {
            // Navigate back to the language skills activity
            if (callingActivity.equalsIgnoreCase("LanguageSkillsActivity"))
                startActivity(new Intent(context, LanguageSkillsActivity.class));

                // Navigate back to the account activity
            else if (callingActivity.equalsIgnoreCase("AccountActivity"))
                startActivity(new Intent(context, AccountActivity.class));

                // If this is a trial customer who did not come from the trial settings page
            else if (isTrial && !fromTrialSetting)
                startActivity(new Intent(context, MainHomeActivity.class));

                // If this was opened from the trial settings page
            else if (fromTrialSetting)
                startActivity(new Intent(context, SettingsTrialPage.class));
            else
                startActivity(new Intent(context, MainHomeActivity.class));
        }

        // Reached on every path, so this screen never stays on the back stack after navigating.
        finish();
    }

    /**
     * Set up the list view with values
     */
    void populateLanguages(ListView listView, String [] languages) {

        // A null array closes the screen without navigating anywhere. An empty array still
        // installs an empty list.
        if (languages == null)
            finish();

        else {

            // Populate the list view with the language names
            listView.setAdapter(new ArrayAdapter(this, R.layout.language_layout, R.id.language_tv, languages));

            // The listener receives the same ListView the adapter was set on.
            listView.setOnItemClickListener(new SelectLanguageItemClickListener(this, listView));

        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Only request code 1 is handled. A canceled result or any other answer leaves the screen
        // open.
        if (requestCode == 1) {

            // The user picked yes
            if( resultCode == Activity.RESULT_OK ){
                // The answer is compared to the localized "yes" resource text, so the dialog must
                // return exactly that string under key "1002".
                String result = data.getStringExtra("1002");
                if (result.equals(getResources().getString(R.string.confirm_dialog_yes_text))) {

                    // Uses selectedIndex as last stored on this activity, so it must be set before
                    // the confirmation dialog returns.
                    languageLoader.replaceLanguage(selectedIndex, 1);

                    // If this was not opened from the trial settings page
                    if (!fromTrialSetting)
                        startActivity(new Intent(context, MainHomeActivity.class));

                    // If this was opened from the trial settings page
                    else
                        startActivity(new Intent(context, SettingsTrialPage.class));

                    finish();
                }
            }
        }

    }

    /**
     * Error logging
     */
    final void logError(Exception e, String errorDetails, boolean append, boolean isFatal) {

        // Is there an errorDetails string to explain the exception further
        if (errorDetails != null && !errorDetails.equalsIgnoreCase("") && !errorDetails.equalsIgnoreCase(" ")) {

            // If this is not a continuation
            if (!append) {
                // Details count only when non-null and neither "" nor a single space. Without
                // append, they replace the exception message.
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + errorDetails, 'e', "Weyi-SelectLanguage.", true);
            }

            // If this is a continuation
            else {
                // With append, the message and details both appear, with the details on a second
                // line prefixed "(CONT): ".
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() +
                        "\n" + "(CONT): " + errorDetails, 'e', "Weyi-SelectLanguage.", true);
            }

        }

        // There is no errorDetails string
        else {
            // Only the message is logged here. In all branches a GA exception hit is sent,
            // described by the formatted exception without message or details.
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-SelectLanguage.", true);
        }

        // Send the error to GA tracker
        tracker21.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());

    }

}
