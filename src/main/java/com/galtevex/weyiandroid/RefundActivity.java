package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.m;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.session.UserSession;
import com.galtevex.weyiandroid.util.ConfigManager;
import com.galtevex.weyiandroid.util.CrashReporter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.FeedbackPresenter;

/**
 * Refund request screen built on the feedback layout. The right-hand button appears only once some
 * text has been entered.
 */
public class RefundActivity extends BaseActivity{

    Context appContext;

    /*Tracker for Google Analytics*/
    private String screenPrefix = "Activity~";
    private String screenName = "Feedback";
    private m tracker;

    private UserSession session;

    private int titleBarId;
    private TextView instructionsView;
    EditText feedbackInput;

    FeedbackPresenter refundPresenter;

    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get tracker.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        //Set up exception handler for the activity
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

        appContext = this.getApplicationContext();
        session = new UserSession(appContext, this);

        refundPresenter = new FeedbackPresenter(appContext, this);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.a(screenPrefix + screenName);
        tracker.a(new j().a());

        if (ConfigManager.getInstance().needsReload() == true) {
            ConfigManager.getInstance().setConfigName(session.getConfigName());
            ConfigManager.getInstance().loadConfig(appContext, session.getConfigName() + ".json");
        }
        // Called on every resume. setOnClickListener replaces the previous listener, so rebinding
        // does not stack click handlers.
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
        titleBarId = getTitleBarId();

        showTextButtons();
        setLeftButtonText(ConfigManager.getInstance().translate(getResources().getString(R.string.create_an_account_23)), titleBarId);
        setCenterTitle(ConfigManager.getInstance().translate(getResources().getString(R.string.feed_back_title)), titleBarId);
    }

    private void findViews(){
        instructionsView = (TextView) findViewById(R.id.feedback_tv);
        feedbackInput = (EditText)findViewById(R.id.feedbackTextField);

        // These strings are fixed Chinese text and are not passed through translate(), unlike the
        // action bar titles.
        instructionsView.setText("充值退费请详述充值时间，充值订单号，以及充值金额\n翻译退费请详述翻译请求时间以及翻译订单号\n订单号可在消费纪录中找到\n我们会在三个工作日内为您做出处理\n");
        feedbackInput.setHint("请输入...");
        feedbackInput.addTextChangedListener(new FeedbackTextWatcher(this));
    }

    private void bindActionBarClicks(){
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new SaveClickListener(this));
    }

    /**
     * Any non-empty text shows the button, including whitespace only. Empty text hides it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isValid = !feedbackInput.getText().toString().isEmpty();
        if(isValid == true){
            setRightButtonText(ConfigManager.getInstance().translate(getResources().getString(R.string.profile_12)), titleBarId);

        }else{
            hideRightButton();
        }
        // Returning true keeps the menu displayed.
        return true;
    }
}
