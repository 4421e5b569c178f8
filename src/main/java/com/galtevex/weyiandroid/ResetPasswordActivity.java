/*
 * Collects a new password and its confirmation. onCreate gets the analytics tracker, chains a
 * crash handler onto the current default one, and builds the profile and language helpers. On each
 * resume it sends a screen view and loads the UI text table if it is empty. It then configures the
 * action bar, loads the stored customer profile, binds both password fields, and attaches the
 * action bar click listeners, in that order. A shared text watcher sits on both fields, and
 * onPrepareOptionsMenu shows the right button only while both hold text. A failure to load the
 * profile goes to logError, which writes to the file log and sends an exception hit.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class ResetPasswordActivity extends BaseToolbarActivity {

    Context context;

    EditText newPasswordField;
    EditText confirmPasswordField;
    private TextView newPasswordTitle;
    private TextView confirmPasswordTitle;
    Menu optionsMenu;

    CustomerPrefs profileLoader;
    ClientProfileManager languageLoader;
    /**
     * Filled by bindViews from profileLoader. If loading throws, it keeps its earlier value, which
     * is null the first time.
     */
    SessionInfo userProfile;
    /**
     * Stored by setupActionBar and reused by onPrepareOptionsMenu for setRightText.
     */
    private int titleBarHeight;

    // Google Analytics Tracking
    private Tracker tracker19;
    /**
     * Combined with screenName into the analytics screen name "Activity~ResetPassword".
     */
    private String screenPrefix = "Activity~";
    private String screenName = "ResetPassword";

    // Watches the password fields to show or hide the action bar right button
    private TextWatcher textWatcher = new ResetPasswordTextWatcher(this);

    private AppSettings sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the tracker object
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The cast requires the application to be an AnalyticsApplication; this tracker is shared
        // by the crash handler, the screen views and logError.
        tracker19 = application.getTracker();

        // Set up uncaught exception handler
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter( tracker19,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        // The previous default handler is handed to CrashReporter, so each onCreate wraps whatever
        // was installed before it.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        context = getApplicationContext();
        sessionManager = new AppSettings(context, ResetPasswordActivity.this);

        // Both helpers are created once here and reused on every resume.
        profileLoader = new CustomerPrefs(context);
        languageLoader = new ClientProfileManager(context, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set screen name for GA
        tracker19.setScreenName(screenPrefix+screenName);
        // Sent on every resume, not only on the first creation.
        tracker19.send(new HitBuilders.ScreenViewBuilder().build());

        // The text table is loaded only when empty, from the file named by the system language
        // code plus ".json", for example "en.json" for "en". This happens before the titles, hints
        // and action bar texts below are read.
        if(UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage( sessionManager.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, sessionManager.getSystemLanguageCode()+".json");
        }

        // setupActionBar must run before onPrepareOptionsMenu can use titleBarHeight, and
        // bindViews must run before it can read the two fields.
        setupActionBar();
        bindViews();
        setupClickListeners();

    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    /**
     * Initialize the Action Bar with UI components
     */
    private void setupActionBar() {
        titleBarHeight = getActionBarHeight();

        setLeftText( UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_24)), titleBarHeight);

        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_8)), titleBarHeight);
    }

    /**
     * Retrieve user profile info and bind the password views
     */
    private void bindViews() {

        // A failure to load the stored customer is logged as non-fatal and does not stop the views
        // from being bound.
        try {
            userProfile = profileLoader.loadCustomer();
        } catch (Exception e) {
            logError(e, null, false, false);
        }

        newPasswordTitle = (TextView) findViewById(R.id.new_password_title);
        confirmPasswordTitle = (TextView) findViewById(R.id.confirm_password_title);

        newPasswordField = (EditText) findViewById(R.id.new_password_TextField);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password_TextField);

        newPasswordTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_12)));
        confirmPasswordTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_13)));

        newPasswordField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_10)));
        confirmPasswordField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_11)));

        // Because bindViews runs on every resume, the watcher is detached before it is attached,
        // so each field holds it only once.
        newPasswordField.removeTextChangedListener(textWatcher);
        confirmPasswordField.removeTextChangedListener(textWatcher);
        newPasswordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);

    }

    /**
     * Setup the UI click listeners
     */
    private void setupClickListeners() {

        // setOnClickListener replaces the previous listener, so calling this on each resume does
        // not stack listeners.
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ResetPasswordCloseListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ResetPasswordSubmitListener(this));

    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();

        finish();

    }

    /**
     * Inflates the menu and adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        optionsMenu = menu;

        // Will not show the 3 dots
        getMenuInflater().inflate(R.menu.menu_empty, menu);

        return true;
    }

    /**
     * Shows the action bar right button only when all fields are filled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // If all fields have values
        if (!newPasswordField.getText().toString().isEmpty() &&
                !confirmPasswordField.getText().toString().isEmpty()){
            // Only emptiness is checked, so "abc" and "abd" still show the button.
            setRightText( UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_12)), titleBarHeight);
        }

        // If some or all of the fields are empty, hide the action bar right button
        else {
            hideRightTextButton();
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * Error logging
     */
    final void logError(Exception e, String errorDetails, boolean append, boolean isFatal) {

        // Is there an errorDetails string to explain the exception further
        if (errorDetails != null && !errorDetails.equalsIgnoreCase("") && !errorDetails.equalsIgnoreCase(" ")) {

            // If this is not a continuation
            if (!append) {
                // Example: details "x" with append false logs "<formatted exception>: x", and the
                // exception message is left out.
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + errorDetails, 'e', "Weyi-ResetPasswordAc", true);
            }

            // If this is a continuation
            else {
                // With append true, both are logged: "<formatted exception>: <message>", then a
                // new line, then "(CONT): x".
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() +
                        "\n" + "(CONT): " + errorDetails, 'e', "Weyi-ResetPasswordAc", true);
            }
        }

        // There is no errorDetails string
        else {
            // Reached when errorDetails is null, empty or exactly one space; a string of two
            // spaces counts as details. A null exception message is joined as the text "null".
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-ResetPasswordAc", true);
        }

        // Send the error to GA tracker
        tracker19.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());

    }

}
