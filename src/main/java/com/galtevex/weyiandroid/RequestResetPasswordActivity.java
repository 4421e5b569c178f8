/*
 * Collects a verification code, a new password and its confirmation for a password reset screen.
 * onCreate gets the analytics tracker, installs a crash handler that wraps the current default
 * one, and reads a caller id from the intent extras. On each resume it sends a screen view and
 * loads the UI text table if it is empty. It then sets up the action bar, binds the three fields
 * with localized titles and hints, and attaches the action bar click listeners, in that order. One
 * text watcher is shared by all three fields, and onPrepareOptionsMenu shows the right action bar
 * button only while none of them is empty.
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
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class RequestResetPasswordActivity extends BaseToolbarActivity {

    /**
     * Set in onCreate from the debug-build check: true for debug builds, false otherwise.
     */
    private boolean connected;
    Context context;
    /**
     * Read from the intent extras under the key "1011".
     */
    int callerId;

    EditText verificationCodeField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    private TextView verificationCodeTitle;
    private TextView newPasswordTitle;
    private TextView confirmPasswordTitle;
    Menu optionsMenu;

    AccountManager activityHelper;
    private int titleBarHeight;

    // Google Analytics Tracking
    private Tracker tracker17;
    /**
     * Joined with screenName in onResume, giving the analytics screen name
     * "Activity~RequestResetPassword".
     */
    private String screenPrefix = "Activity~";
    private String screenName = "RequestResetPassword";

    // Watches the input fields to show or hide the action bar right button
    private TextWatcher textWatcher = new RequestResetPasswordTextWatcher(this);

    private AppSettings sessionManager;


    @Override
    protected void  onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Obtain the tracker object
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The cast fails unless the application object is an AnalyticsApplication; this one
        // tracker serves both the crash handler and the screen-view hits.
        tracker17 = application.getTracker();

        // Set up uncaught exception handler
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter( tracker17,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        // The new handler is given whichever handler was the default at this moment, so each
        // creation of this activity wraps the one installed before it.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        // The application context, rather than the activity, is kept for loading the UI config and
        // building helpers.
        context = getApplicationContext();
        sessionManager = new AppSettings(context, RequestResetPasswordActivity.this);

        // Display the close icon
        setHomeUpIndicator(R.drawable.ic_action_close);
        activityHelper = new AccountManager(context, this);

        if(AppConfig.isDebugBuild(context))
            connected = true;
        else
            connected = false;

        Bundle extras = getIntent().getExtras();
        // Without extras callerId keeps its default of 0; Bundle.getInt also yields 0 when the key
        // is absent.
        if (extras != null) {
            callerId = extras.getInt("1011");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_reset_password;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set screen name for GA
        tracker17.setScreenName(screenPrefix+screenName);
        // A screen-view hit is sent on every resume, so returning to this screen counts again.
        tracker17.send(new HitBuilders.ScreenViewBuilder().build());

        // The text table is loaded only when empty. The file name is the system language code plus
        // ".json", so a code of "en" loads "en.json". This happens before the calls below read
        // their texts from the same handler.
        if(UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage( sessionManager.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, sessionManager.getSystemLanguageCode()+".json");
        }

        // Order matters here. setupActionBar stores titleBarHeight and bindViews assigns the
        // fields, and onPrepareOptionsMenu reads both.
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

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }

    /**
     * Initialize the Action Bar with UI components
     */
    private void setupActionBar() {

        // Saved so that onPrepareOptionsMenu can pass the same height to setRightText later.
        titleBarHeight = getActionBarHeight();

        setLeftText( UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_view_1)), titleBarHeight);

        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_8)), titleBarHeight);
    }

    /**
     * Bind the input views and set their titles and hints
     */
    private void bindViews() {
        verificationCodeTitle = (TextView) findViewById(R.id.reset_request_verification_code_title);
        newPasswordTitle = (TextView) findViewById(R.id.reset_request_new_password_title);
        confirmPasswordTitle = (TextView) findViewById(R.id.reset_request_confirm_password_title);

        verificationCodeField = (EditText) findViewById(R.id.reset_request_verification_code_TextField);
        newPasswordField = (EditText) findViewById(R.id.reset_request_new_password_TextField);
        confirmPasswordField = (EditText) findViewById(R.id.reset_request_confirm_password_TextField);

        verificationCodeTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_16)));
        newPasswordTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_12)));
        confirmPasswordTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_13)));

        verificationCodeField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_9)));
        newPasswordField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_10)));
        confirmPasswordField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_11)));

        // This method runs on every resume, so the shared watcher is removed before it is added.
        // Otherwise each resume would attach it one more time to each field. Removing a watcher
        // that is not attached does nothing.
        verificationCodeField.removeTextChangedListener(textWatcher);
        newPasswordField.removeTextChangedListener(textWatcher);
        confirmPasswordField.removeTextChangedListener(textWatcher);
        verificationCodeField.addTextChangedListener(textWatcher);
        newPasswordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);

    }

    /**
     * Setup the UI click listeners
     */
    private void setupClickListeners() {

        // setOnClickListener replaces any earlier listener, so repeating this on each resume still
        // leaves one listener per button.
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ForgotPasswordClickListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ResetPasswordClickListener(this));

    }

    /**
     * Shows the action bar right button only when all fields are filled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // If all fields have values
        if (!verificationCodeField.getText().toString().isEmpty() &&
                !newPasswordField.getText().toString().isEmpty() &&
                !confirmPasswordField.getText().toString().isEmpty()){
            // Only emptiness is checked, not whether the passwords match. A code "123456" with new
            // password "a" and confirmation "b" still shows the button.
            setRightText( UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.code_verification_4)), titleBarHeight);
        }

        // If some or all of the fields are empty, hide the action bar right button
        else {
            hideRightTextButton();
        }

        // Returning true keeps the menu displayed after this preparation.
        return true;
    }

}
