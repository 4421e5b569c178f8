package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * Screen for editing the customer's name. The field is prefilled from the stored customer profile,
 * and the right button is shown only while the field is non-empty.
 */
public class ResetNameActivity extends BaseToolbarActivity {

    private boolean connected;
    Context context;

    EditText nameField;
    Menu optionsMenu;

    CustomerPrefs profileLoader;
    ClientProfileManager languageLoader;
    SessionInfo userProfile;
    private int titleBarHeight;

    // Google Analytics Tracking
    private Tracker tracker18;
    private String screenPrefix = "Activity~";
    private String screenName = "ResetName";

    // Watches the name field to show or hide the action bar right button
    private TextWatcher textWatcher = new ResetNameTextWatcher(this);

    private AppSettings sessionManager;

    @Override
    protected void  onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Obtain the tracker object
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker18 = application.getTracker();

        // Set up uncaught exception handler
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter( tracker18,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        // The previous default handler is handed to the new CrashReporter before being replaced.
        // Each creation of this screen installs one more handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        context = getApplicationContext();
        sessionManager = new AppSettings(context, ResetNameActivity.this);

        profileLoader = new CustomerPrefs(context);
        languageLoader = new ClientProfileManager(context, this);

        if(AppConfig.isDebugBuild(context))
            connected = true;
        else
            connected = false;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_name;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set screen name for GA
        tracker18.setScreenName(screenPrefix+screenName);
        tracker18.send(new HitBuilders.ScreenViewBuilder().build());

        if(UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage( sessionManager.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, sessionManager.getSystemLanguageCode()+".json");
        }

        setupActionBar();
        // Runs after setupActionBar so the titleBarHeight it sets is ready. It also runs before
        // setupClickListeners.
        loadName();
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
        titleBarHeight = getActionBarHeight();

        setLeftText( UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_button)), titleBarHeight);
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_11)), titleBarHeight);

    }

    /**
     * Load and display the user's name
     */
    private void loadName() {

        // A failed load is logged as non-fatal and is not rethrown. The method continues with
        // whatever userProfile already holds.
        try {
            userProfile = profileLoader.loadCustomer();
        } catch (Exception e) {
            logError(e, null, false, false);
        }

        nameField = (EditText) findViewById(R.id.name_TextField);
        nameField.removeTextChangedListener(textWatcher);

        // If the user already has a name
        if (userProfile != null && !userProfile.name.equalsIgnoreCase("")) {

            // The name is tested against "" ignoring case, so only a truly empty name falls
            // through to the hint. A stored name fills the field, which makes the save button
            // available at once.
            nameField.setText(userProfile.name);
        }

        else {

        nameField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_15)));

        }

        // The watcher is attached after the initial text is set, so prefilling the field does not
        // fire it.
        nameField.addTextChangedListener(textWatcher);


    }

    /**
     * Setup the UI click listeners
     */
    private void setupClickListeners() {

        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ResetNameBackListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ResetNameSaveListener(this));
    }

    /**
     * Inflates the menu and adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the menu so it can be referred to after creation.
        optionsMenu = menu;

        // Will not show the 3 dots
        getMenuInflater().inflate(R.menu.menu_empty, menu);

        return true;
    }

    /**
     * Shows the action bar right button only when the name field is filled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // If the field has a value
        if (!nameField.getText().toString().isEmpty()){
            // Whitespace-only input counts as a value, because only isEmpty is tested.
            setRightText( UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_12)), titleBarHeight);
        }

        // If the field is empty, hide the action bar right button
        else {
            hideRightTextButton();
        }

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
                // Details are used only when non-null and neither "" nor exactly one space; two
                // spaces still count. Without append, the details take the place of the exception
                // message.
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + errorDetails, 'e', "Weyi-ResetNameActivi", true);
            }

            // If this is a continuation
            else {
                // With append, the message and details both appear, e.g. "<formatted>:
                // timeout\n(CONT): while saving".
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() +
                        "\n" + "(CONT): " + errorDetails, 'e', "Weyi-ResetNameActivi", true);
            }

        }

        // There is no errorDetails string
        else {

            // This branch runs when there are no usable details. In every branch an exception hit
            // is sent to GA, and its description holds only the formatted exception, not the
            // message or details.
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-ResetNameActivi", true);
        }

        // Send the error to GA tracker
        tracker18.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());

    }

}
