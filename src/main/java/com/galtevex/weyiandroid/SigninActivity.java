/*
 * Lets a user sign in by email or through Facebook and links to registration and password reset.
 * onCreate installs the crash handler, starts the Facebook SDK and its callback manager, and
 * creates the managers. Each onResume loads the UI config if it is empty, sets toolbar texts,
 * binds and prefills views, wires Facebook, the toolbar and the text watchers, then registers
 * SigninReceiver for five sign-in result actions. onSignInClick checks the email with a regex
 * before calling AccountManager.login, so results arrive as broadcasts rather than return values.
 * Facebook results come back through onActivityResult into the callback manager.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page allows a user to login with email
 * as well as link to register a new account.
 *
 */
public class SigninActivity extends BaseToolbarActivity implements ThirdPartyListener {
	
	private AppSettings accountManager;
	Context context;
    URL serverUrl;
    String savedEmail, savedPassword;

    private com.facebook.CallbackManager callbackManager;
    private ThirdPartyBindingDialog thirdPartyDialog;
    Activity activity;

    /**
     * Set to true only for a debug build, and used only to gate the info log at the end of
     * onCreate.
     */
    boolean isLoggedIn;
    /**
     * Null until onPause or a submitted sign-in stores a value; bindViews prefers it over the
     * stored customer email.
     */
    private String lastEmail = null;
    private int titleBarHeight;
    AccountManager shareManager;
    private String screenPrefix = "Activity~";
    private String screenName = "Sign-in";
    /**
     * Registered in onResume for the sign-in result actions, and unregistered in onPause.
     */
    private BroadcastReceiver languageReceiver = new SigninReceiver(this);
    ClientProfileManager faqManager;
    Button signinButton;
    private Button thirdPartyButton;
    private RelativeLayout facebookButtonLayout;
    private Button facebookButton;
    EditText emailField,passwordField;
    /**
     * Both watchers are kept so that setupTextWatchers can detach the previous pair before adding
     * new ones.
     */
    private SigninButtonWatcher passwordWatcher;
    private SigninFormWatcher emailWatcher;
    private TextView forgotPasswordText;
    private TextView registerText;
    private TextView separatorText;
    private SessionInfo sessionInfo;
    private CustomerPrefs sessionManager;
    com.google.android.gms.analytics.Tracker tracker26;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
        //Google Analytic Core
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker26 = application.getTracker();
		
		// Installed on every creation without a type check, so each new instance wraps whatever
		// default handler is current, including a CrashReporter from earlier.
		Thread.UncaughtExceptionHandler myHandler = new CrashReporter(this.tracker26,Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
		
		
		// Called after the crash handler is installed, so an exception thrown during the base
		// setup reaches the new handler.
		super.onCreate(savedInstanceState);
		
		//Init Facebook SDK
		com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
		
		//Init Facebook Callback Manager
		callbackManager = com.facebook.CallbackManager.Factory.create();

        activity = this;
        context = getApplicationContext();
        accountManager = new AppSettings(context, this);

        if (AppConfig.isDebugBuild(context)) {
        	isLoggedIn = true;
        }
        sessionManager = new CustomerPrefs(context);
        shareManager = new AccountManager(context, this);
        faqManager = new ClientProfileManager(context,this);
        
	    if (isLoggedIn) {FileLogger.getInstance().log("Start of onCreate...", 'i', "Weyi-SigninActivity.", false);}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_signin;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		this.tracker26.setScreenName(screenPrefix + screenName);
        this.tracker26.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		 if (UiConfigHandler.getInstance().isJsonEmpty())
		 {
			 UiConfigHandler.getInstance().setLanguage(accountManager.getSystemLanguageCode());
			 UiConfigHandler.getInstance().loadAndWait(context, accountManager.getSystemLanguageCode()+".json");				 
		 }
	
		// setupHints and bindViews must run first, because the Facebook, click and watcher setup
		// use the views that bindViews looks up.
		setupHints();
		bindViews();
		setupFacebookLogin();
		setupClickListeners();
		setupTextWatchers();
		IntentFilter loginFilter = new IntentFilter();
		
		//Login statuses
		loginFilter.addAction("com.galtevex.weyiandroid.customer.clientSigninSuccess");
		loginFilter.addAction("com.galtevex.weyiandroid.customer.clientSigninFailure");
		loginFilter.addAction("com.galtevex.weyiandroid.customer.clientSigninFacebookSuccess");
		loginFilter.addAction("com.galtevex.weyiandroid.customer.clientSigninFacebookRegistationRequired");
		loginFilter.addAction("com.galtevex.weyiandroid.customer.clientSigninFacebookFailure");
		
		//Register receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(languageReceiver,loginFilter);
		
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the typed email before the receiver is removed; the next onResume puts it back
		// through bindViews.
		lastEmail = emailField.getText().toString();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(languageReceiver);
	}

	private void setupHints() {
		//Setup Hints
		titleBarHeight = getActionBarHeight();
		
		setLeftText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_view_1)), titleBarHeight);
		
		setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.init_4)), titleBarHeight);	
    
		setRightText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_page_3)), titleBarHeight);
    
	}
	
	private void bindViews() {

        //Attempt to recover previous session
        try {
        	// If loading throws, the error is logged and sessionInfo keeps its previous value,
        	// which is null the first time.
        	sessionInfo = sessionManager.loadCustomer();
        } catch (Exception e) {
        	logError(e, null,false,false);
        }				
		facebookButtonLayout = (RelativeLayout) findViewById(R.id.facebook_signin_button_layout);
		facebookButton = (Button) findViewById(R.id.facebook_signin_button);
		facebookButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.connect_fb)));
		signinButton = (Button) findViewById(R.id.signinBtn);
		registerText = (TextView) findViewById(R.id.registerBtn);
		thirdPartyButton = (Button) findViewById(R.id.signin_thirdparty_btn);
		emailField = (EditText) findViewById(R.id.signin_emailTextField);
		passwordField = (EditText) findViewById(R.id.signin_passwordField);
		forgotPasswordText = (TextView) findViewById(R.id.forgot_password_tv);
		separatorText = (TextView) findViewById(R.id.signin_seperator_tv);
		
		//Change the color
		setButtonColor(signinButton, getResources().getColor(R.color.theme_lightblue));
		
		 // Precedence: the email typed earlier in this instance comes first, then the stored
		 // customer email. If there is no stored customer or its email is empty, the field shows a
		 // hint instead of text.
		 if (lastEmail != null) {
			 emailField.setText(lastEmail);
		 } else {
	        if (sessionInfo == null || sessionInfo.email.equalsIgnoreCase("")) {
	        	emailField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.signin_account_3)));
	        } else {
	        	emailField.setText(sessionInfo.email);
	        }
	     }

        passwordField.setHint(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.signin_account_1)));
		
		signinButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.init_1)));
		forgotPasswordText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.signin_account_2)));
		registerText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.no_account)));
		separatorText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_26)));
		thirdPartyButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.other_login)));
		
		
	}
	
	
	private void setupClickListeners() {
		
        // The left toolbar text runs SigninMainNavigator, and the right one runs
        // SigninButtonListener.
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new SigninMainNavigator(this));

        
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new SigninButtonListener(this));
	}
	
	private void setupFacebookLogin() {
		//Add OnClick to Facebook Button
		facebookButtonLayout.setOnClickListener(new FacebookLoginClickListener(this));
        //Setup Facebook Callback
		com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
	}

	
	//Form Observer
	private void setupTextWatchers() {
		//Add watcher for password field
		if (passwordWatcher != null) {
			passwordField.removeTextChangedListener(passwordWatcher);
			emailField.removeTextChangedListener(emailWatcher);
		}
		passwordWatcher = new SigninButtonWatcher(this);
		emailWatcher = new SigninFormWatcher(this);
		passwordField.addTextChangedListener(passwordWatcher);
		emailField.addTextChangedListener(emailWatcher);
	}
	
	void setButtonColor(Button button, int color) {
		GradientDrawable bgShape = (GradientDrawable)button.getBackground();
	    bgShape.setColor(color);
	}


    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
}
	
	/**
	 * Calls the AccountManager to validate
	 * the login information.
	 * @param v
	 */
	public void onSignInClick(View v) {
		//Get changes user credentials
		
	    if (isValidEmail(emailField.getText().toString())){
	    	String email = emailField.getText().toString();
			String password = passwordField.getText().toString();
			
			// The login result is not returned here; it comes back as one of the broadcast actions
			// registered in onResume.
			shareManager.login(email, password);

			// Remembering the email and clearing the password mean a later bindViews refills only
			// the email field.
			lastEmail = email;
		    passwordField.setText("");
	    } else {
          // On invalid input, the email text and its icon turn red, and an alert screen opens with
          // the invalid_email text under the extra key "1001".
          emailField.setTextColor(getResources().getColor(R.color.red));
          ((ImageView)findViewById(R.id.emailImage)).setColorFilter(getResources().getColor(R.color.red),
                  PorterDuff.Mode.SRC_ATOP);
	      
	        //Show dialog box
	        Intent i = new Intent(this, AlertDialogActivity.class);
	        i.putExtra("1001",  UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.invalid_email)));
	        startActivity(i);	      
	      
	    }
	}


	public void onRegisterClick(View v) {
		Intent i = new Intent(this, RegisterActivity.class);
		startActivity(i);
	}
	

	public void onThirdPartyLogin(View v) {
	    // A new dialog is added only if none exists or the last one is not visible.
	    // commitAllowingStateLoss lets the commit go through even after state has been saved.
	    if (thirdPartyDialog == null || !thirdPartyDialog.isVisible()) {
	    	ThirdPartyBindingDialog aDialog = new ThirdPartyBindingDialog();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(aDialog,"Third Party Dialog");
			ft.commitAllowingStateLoss();
			// This reference is the one onCancelThirdParty later dismisses.
			thirdPartyDialog = aDialog;
	    }	
	}
	
	@Override
	public void onFacebookLogin() {
		//Login to facebook services
		//Set Read Permissions
		com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
	}

	/**
	 * The Twitter, Instagram and WeChat options do nothing on this screen.
	 */
	@Override
	public void onTwitterLogin() {
		
	}

	@Override
	public void onInstagramLogin() {
		
	}

	@Override
	public void onWeChatLogin() {
		
	}

	@Override
	public void onCancelThirdParty() {
		thirdPartyDialog.dismiss();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing the result to callbackManager is how FacebookLoginCallback receives the login
		// outcome.
		super.onActivityResult(requestCode, resultCode, data);
		//Facebook Login
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onForgotPassClick(View v) {
		Intent i = new Intent(this, ForgotPasswordActivity.class);
		startActivity(i);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
	    // Closes the page directly with finish() instead of calling super.onBackPressed().
	    finish();
	}
	
	/**
	 * Chooses its log text the same way as the settings page: a null, "" or " " extra message
	 * means only the exception message is used. Otherwise, addAdditionalMessage picks between the
	 * extra text alone and both texts joined with "\n(CONT): ". Unlike the private version, it can
	 * be called from other classes in the package.
	 */
	final void logError(Exception e, String additionalMessage, boolean addAdditionalMessage, boolean crash) {
        String stackTrace = ErrorFormatter.formatStackTrace(Thread.currentThread().getName(), e);
        if (additionalMessage == null || additionalMessage.equalsIgnoreCase("") || additionalMessage.equalsIgnoreCase(" ")) {
      	  	FileLogger.getInstance().log(stackTrace + ": " + e.getMessage(), 'e',  "Weyi-SigninActivity.", true);
        } else {
	        if (!addAdditionalMessage) {
	      	  	FileLogger.getInstance().log(stackTrace + ": " + additionalMessage, 'e', "Weyi-SigninActivity.", true);
	        } else {
	        	FileLogger.getInstance().log(stackTrace + ": " + e.getMessage() + "\n(CONT): " + additionalMessage, 'e',  "Weyi-SigninActivity.", true);
	        }
        }
      //Send error to GA
        this.tracker26.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(stackTrace).setFatal(crash).build());
	}
	
}
