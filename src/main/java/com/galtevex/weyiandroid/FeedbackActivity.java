/*
 * Collects free-text feedback on a screen whose toolbar has a left text button and a right text
 * button, and the right one is shown only while the feedback field holds text. onCreate sets up
 * analytics, the crash handler, settings and a RatingSummary helper. Each onResume reports the
 * screen view, loads the UI config if it is empty, labels the toolbar and views from it, and wires
 * the buttons. onPrepareOptionsMenu sets the right button's visibility from the field's current
 * text each time the menu is prepared.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.RatingSummary;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class FeedbackActivity extends BaseToolbarActivity {

    Context context;
    Menu menu;
    EditText feedbackField;
    private TextView feedbackLabel;
    private int titleBarHeight;
    private AppSettings settings;

    private static final String screenName = "Feedback";
    private static final String screenTagPrefix = "Activity~";
    private Tracker tracker9;
    private FeedbackTextWatcher feedbackTextWatcher;

    RatingSummary feedbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Google Analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker9 = application.getTracker();

        //Set uncaught exception handler with CrashReporter
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker9, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        //Intialize global context
        context = getApplicationContext();
        settings = new AppSettings(context, FeedbackActivity.this);

        feedbackManager = new RatingSummary(context, FeedbackActivity.this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Send the screen name and a hit
        tracker9.setScreenName(screenTagPrefix + screenName);
        tracker9.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //If UI config JSON is not loaded, load it for the system language
        if(UiConfigHandler.getInstance().isJsonEmpty()){
            UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, settings.getSystemLanguageCode() + ".json");
        }
        setupActionBar();
        initViews();
        initButtons();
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

        // The home-up arrow is hidden. The left toolbar text button takes its place and gets
        // FeedbackCloseListener in initButtons.
        hideHomeUp();
        setLeftText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.create_an_account_23)), titleBarHeight);
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.feed_back_title)), titleBarHeight);
    }

    private void initViews(){
        feedbackLabel = (TextView) findViewById(R.id.feedback_tv);
        feedbackField = (EditText) findViewById(R.id.feedbackTextField);

        feedbackLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.feed_back_label)));
        feedbackField.setHint(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.feed_back_place_holder)));
        // initViews runs on every resume, so the watcher from the previous resume is removed
        // first. Without this, each resume would add another watcher to the same field, and one
        // keystroke would reach all of them.
        if(feedbackTextWatcher != null){
            feedbackField.removeTextChangedListener(feedbackTextWatcher);
        }
        feedbackTextWatcher = new FeedbackTextWatcher(FeedbackActivity.this);
        feedbackField.addTextChangedListener(feedbackTextWatcher);
    }

    private void initButtons(){

        // Both listeners are built with this activity and are created again on every resume,
        // replacing the earlier listeners on the same views.
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new FeedbackCloseListener(FeedbackActivity.this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new FeedbackSubmitListener(FeedbackActivity.this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Any non-empty text, even a single space, shows the right button labelled from
        // profile_12, and an empty field hides it. feedbackField is assigned in initViews, so this
        // relies on onResume having run first.
        if(!feedbackField.getText().toString().isEmpty()) {

            setRightText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.profile_12)), titleBarHeight);

        } else {

            hideRightTextButton();
        }

        // Returning true lets the menu be displayed.
        return true;

    }
}
