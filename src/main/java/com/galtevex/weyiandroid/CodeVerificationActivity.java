/*
 * Collects the verification code sent to a phone number and submits it through AccountManager.
 * onResume binds the views, attaches the text watcher and starts a resend countdown; onPause
 * cancels that countdown and hides the keyboard, so codeInput is always bound before onPause reads
 * it. onPrepareOptionsMenu shows or hides the submit controls depending on whether the field is
 * empty. Resending re-validates the number and restarts the countdown. Back asks for confirmation
 * through ConfirmationDialogActivity before cancelling the registration and returning to the
 * splash screen.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.chat.StringUtils;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * This activity waits for the user to enter the verification code.
 * 
 * 
 */

public class CodeVerificationActivity extends BaseToolbarActivity {

	private TextView instructionView;
	private TextView phoneNumberView = null;
	private EditText codeInput = null;
	private Button nextButton;

	Context context;
	private AppSettings activityHelper;

	private AccountManager verificationManager;
	private boolean networkAvailable;

	TextView resendView;
	TextView timerView = null;
	Menu menu;
	private String phoneNumber = null;

	private int titleBarHeight;
	/**
	 * Gates onResendCodeClick; it starts false and is cleared again by each accepted resend.
	 */
	boolean resendEnabled = false;

	/**
	 * Constructed with 60000 and 500 and used by onResume, onPause and onResendCodeClick; start()
	 * on a CountDownTimer restarts the full period, so each start begins a fresh countdown.
	 */
	private CountDownTimer resendTimer = new CodeCountdownTimer(this, 60000L, 500L);

	// Screen tracking
	private com.google.android.gms.analytics.Tracker tracker4;
	private String screenPrefix = "Activity~";
	private String screenName = "CodeVerification";

	/**
	 * One instance for the activity's lifetime, so bindViews can remove it before adding it.
	 */
	private TextWatcher codeWatcher = new CodeTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker4 = application.getTracker();

		// Chains onto the current default handler; an earlier CrashReporter is not wrapped again.
		Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker4,
				Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());

		// Make it the default exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		context = this.getApplicationContext();
		activityHelper = new AppSettings(context, this);

		if (AppConfig.isDebugBuild(context)) {
			networkAvailable = true;
		}

		verificationManager = new AccountManager(context, this);
	}

	/**
	 * Supplies this screen's layout to BaseToolbarActivity.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_code_verification;
	}

	/**
	 * Runs after onCreate()
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Screen tracking
		tracker4.setScreenName(screenPrefix + screenName);
	    tracker4.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					activityHelper.getSystemLanguageCode() + ".json");
		}

		updateLabels();
		bindViews();
		setupActionBarButtons();

		// Runs on every resume, so the countdown restarts after the screen returns from the
		// confirmation or success dialogs.
		resendTimer.start();

	}

	@Override
	protected void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// codeInput is assigned in bindViews during onResume, which always precedes onPause, so it
		// is non-null here.
		imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

		// Stops ticks while the screen is not in the foreground; onResume starts a new countdown.
		resendTimer.cancel();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it opens a confirmation whose answer arrives in
		// onActivityResult under request code 1.
		Intent intent = new Intent(this, ConfirmationDialogActivity.class);
		intent.putExtra("1002", UiConfigHandler
				.getInstance().getValueOrDefault(
						getResources().getString(
								R.string.create_an_account_16)));
		startActivityForResult(intent, 1);
	}

	private void updateLabels() {
		titleBarHeight = getActionBarHeight();

		setLeftText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.language_select_view_1)),
				titleBarHeight);
		setTitle2(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.code_verification_1)),
				titleBarHeight);
	}

	/**
	 * Binds all the views present in the activity. Consists initialisation
	 * logic too
	 * 
	 */
	private void bindViews() {
		phoneNumberView = (TextView) findViewById(R.id.verification_phone_number);
		instructionView = (TextView) findViewById(R.id.verification_tv);
		codeInput = (EditText) findViewById(R.id.verification_text);
		resendView = (TextView) findViewById(R.id.verification_resend_text);
		timerView = (TextView) findViewById(R.id.verification_timer_text);
		nextButton = (Button) findViewById(R.id.verification_next_btn);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the keyboard up for code entry; onPause hides it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

		Intent startIntent = getIntent();

		if (startIntent != null) {
			phoneNumber = startIntent.getStringExtra("1004");

			// A missing or empty "1004" extra leaves the phone number view with its layout text.
			if (StringUtils.isNotEmpty(phoneNumber)) {
				phoneNumberView.setText(phoneNumber);
			}
		}

		// Setup views
		codeInput.setHint(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.code_verification_7)));
		instructionView.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.code_verification_2)));
		resendView.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.create_an_account_14)));
		nextButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.language_select_page_3)));

		// bindViews runs on every resume; removing the watcher first keeps the same watcher from
		// being registered twice on the field.
		codeInput.removeTextChangedListener(codeWatcher);
		codeInput.addTextChangedListener(codeWatcher);
	}

	private void setupActionBarButtons() {
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(
				new CreateAccountClickListener(this));
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new SubmitClickListener(this));
	}

	/**
	 * Submits the entered verification code.
	 * 
	 * @param v
	 */
	public void onSubmitClick(View v) {
		// Sends the field's text exactly as typed, with no trimming or empty check here.
		verificationManager.confirmMobileCode(codeInput.getText().toString());
	}

	public void onResendCodeClick(View v) {

		// Only an enabled resend does anything. The flag is cleared at once, so further taps are
		// ignored until it is set again, and the text turns silver.
		if (resendEnabled) {
			resendEnabled = false;
			resendView.setTextColor(getResources().getColor(R.color.silver));

			verificationManager.validateMobileNumber(phoneNumber, true);
			Intent intent = new Intent(this, SuccessDialogActivity.class);
			// The message is the localized prefix followed directly by the number; with no "1004"
			// extra phoneNumber is null and Java appends the text "null".
			intent.putExtra(
					"1007",
					UiConfigHandler.getInstance().getValueOrDefault(
							getResources().getString(R.string.create_an_account_10))
							+ phoneNumber);
			intent.putExtra(
					"1009",
					UiConfigHandler.getInstance().getValueOrDefault(
							getResources().getString(R.string.create_an_account_18)));
			startActivity(intent);

			// Restarts the countdown after each accepted resend.
			resendTimer.start();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("1002");
				// Only an answer equal to the confirm_dialog_yes_text resource cancels the
				// registration. ConfirmationDialogActivity returns the literal "YES" or "NO", and
				// without a "1004" extra its Yes button returns "YES".
				if (result.equals(getResources().getString(R.string.confirm_dialog_yes_text))) {
					verificationManager.cancelRegistration();
					Intent intent = new Intent(context, SplashActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

	}

	private void setButtonColor(Button button, int color) {
		GradientDrawable draw = (GradientDrawable) button.getBackground();
		draw.setColor(color);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// A non-empty field shows the toolbar submit text and an enabled, visible, light-blue next
		// button; an empty field hides both and disables the button.
		if (!codeInput.getText().toString().isEmpty()) {
			setRightText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.language_select_page_3)), titleBarHeight);
			nextButton.setEnabled(true);
			nextButton.setVisibility(View.VISIBLE);
			setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));

		} else {
			hideRightTextButton();

			nextButton.setEnabled(false);
			nextButton.setVisibility(View.INVISIBLE);
		}

		return true;
	}
}
