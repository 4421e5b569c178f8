/*
 * Collects free-text refund requests on the feedback layout, reusing FeedbackActivity with refund
 * wording. Every resume sets up the action bar, the fixed instructions and hint, and a single text
 * watcher. It also binds the left and right action bar buttons to close and submit listeners.
 * onPrepareOptionsMenu shows the right-hand submit text only while the input holds text.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.RatingSummary;

public class RefundActivity extends FeedbackActivity{

    Context appContext;

    /*Tracker for Google Analytics*/
    private String screenPrefix = "Activity~";
    private String screenName = "Refund";
    private Tracker tracker;

    private AppSettings session;

    private int titleBarHeight;
    private TextView instructionsView;
    EditText feedbackInput;
    private FeedbackTextWatcher feedbackWatcher;

    RatingSummary refundPresenter;

    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get tracker.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        //Set up exception handler for the activity
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

        appContext = this.getApplicationContext();
        session = new AppSettings(appContext, this);

        refundPresenter = new RatingSummary(appContext, this);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName(screenPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (UiConfigHandler.getInstance().isJsonEmpty() == true) {
            UiConfigHandler.getInstance().setLanguage(session.getSystemLanguageCode());
            // Runs only when no UI text JSON is loaded yet, loading the file named by the settings
            // language code (for example, en.json for en). The texts used in setupActionBar are
            // then looked up from it.
            UiConfigHandler.getInstance().loadAndWait(appContext, session.getSystemLanguageCode() + ".json");
        }
        setupActionBar();
        findViews();
        bindActionBarClicks();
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
        titleBarHeight = getActionBarHeight();

        // The home arrow is hidden, and the left text button, bound to FeedbackCloseListener in
        // bindActionBarClicks, takes its place.
        hideHomeUp();
        setLeftText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_23)), titleBarHeight);
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.feed_back_title)), titleBarHeight);
    }

    private void findViews(){
        instructionsView = (TextView) findViewById(R.id.feedback_tv);
        feedbackInput = (EditText)findViewById(R.id.feedbackTextField);

        instructionsView.setText("充值退费请详述充值时间，充值订单号，以及充值金额\n翻译退费请详述翻译请求时间以及翻译订单号\n订单号可在消费纪录中找到\n我们会在三个工作日内为您做出处理\n");
        feedbackInput.setHint("请输入...");
        // Removing the previous watcher first keeps repeated resumes from stacking several
        // watchers on the same input.
        if (feedbackWatcher != null) {
            feedbackInput.removeTextChangedListener(feedbackWatcher);
        }
        feedbackWatcher = new FeedbackTextWatcher(this);
        feedbackInput.addTextChangedListener(feedbackWatcher);
    }

    private void bindActionBarClicks(){
        // Runs on every resume, replacing both click listeners with new ones bound to this
        // activity.
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new FeedbackCloseListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new FeedbackSubmitListener(this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Depends on findViews having set feedbackInput in onResume. Empty input hides the right
        // button, and any character shows it with the resource text.
        boolean isValid = !feedbackInput.getText().toString().isEmpty();
        if(isValid == true){
            setRightText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_12)), titleBarHeight);

        }else{
            hideRightTextButton();
        }
        return true;
    }
}
