/*
 * Lets a user ask for a password reset by entering an email address. Each onResume reports the
 * screen view, loads the UI config if it is empty, labels the toolbar and views from it, and
 * attaches a fresh ForgotPasswordTextWatcher to the email field. The next button starts gray and
 * not clickable while the field is empty. onNextClick checks the address with isValidEmail, then
 * either shows a dialog of two reset choices handled by ForgotPasswordDialogListener or opens
 * AlertDialogActivity with an error message.
 */
package com.galtevex.weyiandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseToolbarActivity {

    private TextView messageView;
    EditText emailField;
    private Context context;
    Button nextButton;
    private int titleBarHeight;
    private AppSettings settings;

    private static final String screenName = "ForgotPassword";
    private static final String screenTagPrefix = "Activity~";
    private Tracker tracker10;
    private ForgotPasswordTextWatcher emailWatcher;

    AccountManager passwordResetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Google Analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker10 = application.getTracker();

        //Set uncaught exception handler with CrashReporter
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker10, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        //Intialize global context
        context = getApplicationContext();
        passwordResetManager = new AccountManager(context, ForgotPasswordActivity.this);
        settings = new AppSettings(context, ForgotPasswordActivity.this);

    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Send the screen name and a hit
        tracker10.setScreenName(screenTagPrefix + screenName);
        tracker10.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //If UI config JSON is not loaded, load it for the system language
        if(UiConfigHandler.getInstance().isJsonEmpty()){
            UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, settings.getSystemLanguageCode() + ".json");
        }
        setupActionBar();
        initViews();
        initButtons();
        // addEmailWatcher must run after initViews because it uses emailField, which initViews
        // assigns.
        addEmailWatcher();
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

        setLeftText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_select_view_1)), titleBarHeight);
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.pw_reset_1)), titleBarHeight);
    }

    private void initViews(){

        messageView = (TextView) findViewById(R.id.enterEmail_textView);
        emailField = (EditText) findViewById(R.id.verification_emailTextField);
        nextButton = (Button) findViewById(R.id.nextBtn);

        // The next button starts gray and not clickable while the email field is empty.
        if (emailField.getText().length() == 0) {
            // If the field already holds text on resume, this block is skipped, and the button
            // keeps whatever color and clickability it already had.
            setButtonColor(nextButton, getResources().getColor(R.color.lightgray));
            nextButton.setClickable(false);
        }

        messageView.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.pw_reset_2)));
        emailField.setHint(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.signin_account_3)));
        nextButton.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_select_page_3)));
    }

    private void initButtons(){

        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ForgotPasswordCloseListener(ForgotPasswordActivity.this));
    }

    private void addEmailWatcher(){
        // addEmailWatcher runs on every resume, so the previous watcher is removed first.
        // Otherwise each resume would stack another watcher on the same field, and every edit
        // would reach all of them.
        if(emailWatcher != null){
            emailField.removeTextChangedListener(emailWatcher);
        }
        emailWatcher = new ForgotPasswordTextWatcher(ForgotPasswordActivity.this);
        emailField.addTextChangedListener(emailWatcher);
    }

    /**
     * Recolors the button's background in place. The background must be a GradientDrawable or the
     * cast throws ClassCastException. The method is package-private, so other classes in this
     * package can call it too.
     */
    void setButtonColor(Button button, int color){
        GradientDrawable buttonColorDrawable = (GradientDrawable) button.getBackground();
        buttonColorDrawable.setColor(color);
    }

    public static boolean isValidEmail(String target) {
        final Pattern EMAIL_ADDRESS_PATTERN =
                Pattern.compile(
                        "^[\\w\\.-]+@" +
                        "([\\w\\-]+\\.)+" +
                        "[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

        return EMAIL_ADDRESS_PATTERN.matcher(target).matches();

    }

    // If the email address is valid, show the reset options.
    public void onNextClick(View view){

        //Validate email field
        if(isValidEmail(emailField.getText().toString())){

            // pw_reset_5 is listed first and pw_reset_4 second, so the dialog listener receives
            // index 0 and index 1 for them in that order.
            final CharSequence[] options = {
                    UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.pw_reset_5)),
                    UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.pw_reset_4))};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.pw_reset_3)));

            builder.setItems(options, new ForgotPasswordDialogListener(ForgotPasswordActivity.this));

            // The cancel text comes straight from the string resource, not through
            // UiConfigHandler. Its null listener only closes the dialog.
            builder.setNegativeButton(this.getResources().getString(R.string.cancel_option), null);

            builder.show();

        } else {

            // An invalid or empty address opens AlertDialogActivity with the fixed English message
            // in the "1001" extra. This activity stays open, so the typed text remains in the
            // field.
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra("1001", "Please enter a valid email address.");
            startActivity(intent);
        }
    }

}
