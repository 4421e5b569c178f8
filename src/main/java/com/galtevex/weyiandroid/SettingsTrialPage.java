/*
 * Shows the settings screen for a trial user. Labels, titles and share texts come from
 * UiConfigHandler, using resource strings as lookup keys. onCreate only installs the crash
 * handler, creates the managers and looks up views. Each onResume records a screen view and loads
 * the UI config for the system language if it is still empty. It then builds the toolbar,
 * registers a local receiver for the language-list action, binds texts and share handlers, and
 * asks ClientProfileManager for client languages. The public click handlers start other screens,
 * open the store page, share to Weibo or WeChat, or sign out.
 */
package com.galtevex.weyiandroid;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.g;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsTrialPage extends BaseToolbarActivity {
	private Context context;
	private AppSettings accountManager;
	private CustomerPrefs sessionManager;
	private TextView nameText;
	private CircleImageView avatarView;
	private TextView emailText;
	private View avatarButton;
	private TextView systemLanguageTitleText;
	private TextView performanceTitleText;
	private TextView systemLanguageText;
	private TextView aboutTitleText;
	private TextView signoutTitleText;
	private ImageView weiboShareButton;
	private ImageView wechatShareButton;
	private AccountManager shareManager;
	private TextView feedbackTitleText;
	private TextView faqTitleText;
	private TextView shareTitleText;
	private int titleBarHeight;
	/**
	 * Joined with screenName to give the analytics screen name "Activity~SettingsTrial".
	 */
	private String screenPrefix = "Activity~";
	private String screenName = "SettingsTrial";
    /**
     * One receiver object per page instance; onResume registers it and onPause unregisters it, so
     * it only listens while the page is in front.
     */
    private BroadcastReceiver languageReceiver = new TrialLanguageReceiver(this);
	private TextView nativeLanguageTitleText;
	RelativeLayout shareLayout;
	ClientProfileManager faqManager;
	/**
	 * Set in onCreate; onResume, the click handlers and logError all assume it is already
	 * non-null.
	 */
	private com.google.android.gms.analytics.Tracker tracker25;
	TextView nativeLanguageText;
	
	//WeChat
	private IWXAPI wxApi;

	//Weibo
	d weiboApi = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the findViewById calls below, which return null until a content view has
		// been set.
		super.onCreate(savedInstanceState);

		//Google Analytic Core
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker25 = application.getTracker();
		
		// CrashReporter is handed whatever default handler is in place at this moment, and then
		// becomes the new default. It is installed only when the current default is not already a
		// CrashReporter, so creating this page again adds no further one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.UncaughtExceptionHandler myHandler = new CrashReporter(this.tracker25,Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}

        // The application context, not the activity, is what the managers and
        // UiConfigHandler.loadAndWait receive.
        context = getApplicationContext();
        accountManager = new AppSettings(context, this);
        sessionManager = new CustomerPrefs(context);
        shareManager = new AccountManager(context, this);
        faqManager = new ClientProfileManager(context,this);
        
        // avatarView and avatarButton further down are both looked up from
        // R.id.profile_avatar_btn, so they refer to the same view.
        avatarView = (CircleImageView) findViewById(R.id.profile_avatar_btn);
		nameText = (TextView) findViewById(R.id.settings_profile_name);
		emailText = (TextView) findViewById(R.id.settings_profile_email);
		systemLanguageTitleText = (TextView) findViewById(R.id.settings_system_language_title);
		systemLanguageText = (TextView) findViewById(R.id.settings_system_language_tv);
		performanceTitleText = (TextView) findViewById(R.id.settings_performance_title);
		faqTitleText = (TextView) findViewById(R.id.settings_faq_title);
		aboutTitleText = (TextView) findViewById(R.id.settings_about_title);
		signoutTitleText = (TextView) findViewById(R.id.settings_signout_title);
		
		nativeLanguageTitleText = (TextView) findViewById(R.id.native_language_title);
		nativeLanguageText = (TextView) findViewById(R.id.native_language_tv);
		
		this.avatarButton = findViewById(R.id.profile_avatar_btn);
		feedbackTitleText = (TextView) findViewById(R.id.settings_feedback_title);
		shareTitleText = (TextView) findViewById(R.id.settings_share_title);

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_trial;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Set again on every resume before the hit is sent, so each return to this page counts as
        // a new screen view.
        this.tracker25.setScreenName(screenPrefix + screenName);
		this.tracker25.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		//Setup Hints
		if (UiConfigHandler.getInstance().isJsonEmpty())
			 {
			 // The config is loaded only when it is empty, and the file name is the system
			 // language code plus ".json"; for example, code "de" loads "de.json".
			 UiConfigHandler.getInstance().setLanguage(accountManager.getSystemLanguageCode());
			 UiConfigHandler.getInstance().loadAndWait(context, accountManager.getSystemLanguageCode()+".json");				 
		 }

		// Runs after the config load above, so the toolbar strings come from the loaded config
		// when there is one.
		setupActionBar();				
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtevex.weyiandroid.customer.retrieveLanguageList");
              
		//Register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(languageReceiver, filter);

		//Bind views
		bindViews();	
		
	   	// Called only after the receiver is registered, so a language-list broadcast sent in reply
	   	// can reach languageReceiver.
	   	faqManager.fetchClientLanguages();
	   	
        setupBackButtons();
    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Keeps the pairing with onResume, which registers the same receiver object again each
		// time.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(languageReceiver);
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
	

	private void setupActionBar()
	{
		// The height is measured on each resume and passed to both toolbar setters below.
		titleBarHeight = getActionBarHeight();
		
		setLeftImageAndText(R.drawable.ic_action_back_small, UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_6)), titleBarHeight);
		
		setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.settings_1)), titleBarHeight);	
    
	}


	/**
	 * Binds the views with the ui config, sets an onClickListener on the share buttons
	 * and initializes the weibo and wechat share apis.
	 */
	private void bindViews() {
		// Each label follows the same pattern: the resource string is the key passed to
		// getValueOrDefault, and the text returned is shown.
		nameText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.trial_user)));
		emailText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.login_press)));
		
		// The native language value reuses the login_press text that the email line also shows.
		nativeLanguageText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.login_press)));
		nativeLanguageTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_skills_6)));
		
		// Unlike the other labels, the system language name comes from AppSettings and not from
		// the UI config.
		systemLanguageText.setText(accountManager.getSystemLanguageName());
		systemLanguageTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.settings_11)));
		

		
		performanceTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.settings_4)));
		faqTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.settings_5)));
		aboutTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.settings_6)));
		
		signoutTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.settings_9)));
		
		feedbackTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.about_4)));
		shareTitleText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.share_textview_title)));
		
		//Get reference to the share buttons
		wechatShareButton = (ImageView)findViewById(R.id.wechat_share_button);
		weiboShareButton = (ImageView)findViewById(R.id.weibo_share_button);
		
		//Enable the buttons
		wechatShareButton.setEnabled(true);
		weiboShareButton.setEnabled(true);
		
		shareLayout = (RelativeLayout) findViewById(R.id.share_relativeLayout);
		// Tapping the share layout itself runs TrialHidePanelListener.
		shareLayout.setEnabled(true);

		//Add event listener for share
		shareLayout.setOnClickListener(new TrialHidePanelListener(this));

		
		//Add event listener for sharing
		wechatShareButton.setOnClickListener(new TrialActionHideListener(this));
		
		//Initialize Weibo
		this.weiboApi = com.sina.weibo.sdk.api.a.l.a(this, "YOUR_WEIBO_APP_KEY");
		this.weiboApi.c();
		
		//Initialize WeChat
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		// Registered with the same id string that createWXAPI received.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// The Weibo button uses TrialPlanClickListener, while the WeChat button above uses
		// TrialActionHideListener.
		weiboShareButton.setOnClickListener(new TrialPlanClickListener(this));
		

	}

	/**
	 * Puts a text object and a webpage object, both built by the helpers below, into one message.
	 * It wraps the message in a request and sends it through weiboApi.
	 */
	final void shareWeibo(){
        // 1. 初始化微博的分享消息
        g weiboMessage = new g();
        weiboMessage.a = buildTextObject();
        weiboMessage.c = buildWebpageObject();

        
        
        // 2. 初始化从第三方到微博的消息请求
        f request = new f();
        // 用transaction唯一标识一个请求
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = weiboMessage;
        
        // Needs weiboApi from bindViews; before the first onResume the field is still null.
        weiboApi.a(this, request);

	}
	
	/**
	 * Shares a webpage card with a title from share_description_text and the small logo as
	 * thumbnail.
	 */
	final void shareWeChat()
	{
	
		
		   // 初始化一个WXWebpageObject对象
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galtevex.weyiandroid.customer";

	    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    msg.title = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.share_description_text));

	    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.inside_logo_small);
	    msg.setThumbImage(thumb);
	    
		
		// 发送消息
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    // Unlike the Weibo requests, the transaction here is the fixed string "webpage" and not a
	    // timestamp.
	    req.transaction = "webpage";
	    req.message = msg;
	    // WXSceneTimeline sends the card to the user's timeline rather than to a single chat.
	    req.scene = SendMessageToWX.Req.WXSceneTimeline;
	    wxApi.sendReq(req);

		
	}
	
    /**
     * Follows the same steps as shareWeibo but with the other message and request classes; the
     * transaction id again comes from System.currentTimeMillis().
     */
    final void shareWeiboText() {
        // 1. 初始化微博的分享消息
        com.sina.weibo.sdk.api.f weiboMessage = new com.sina.weibo.sdk.api.f();
        weiboMessage.a = buildTextObject();

        weiboMessage.a = buildWebpageObject();

        // 2. 初始化从第三方到微博的消息请求
        com.sina.weibo.sdk.api.a.e request = new com.sina.weibo.sdk.api.a.e();
        // 用transaction唯一标识一个请求
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = weiboMessage;
        
        weiboApi.a(this, request);
    }
	
	/**
	 * Uses the share_description_text entry, the same text that shareWeChat uses as its card
	 * title.
	 */
	private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        textObject.g = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.share_description_text));
        return textObject;
    }
	
	 /**
	  * Fills a new webpage object from the share_title_text and share_description_url_description
	  * config entries, the decoded logo, the same page link that shareWeChat shares, and a fixed
	  * default text.
	  */
	 private WebpageObject buildWebpageObject() {
	    	WebpageObject mediaObject = new WebpageObject();
	    	mediaObject.c = com.sina.weibo.sdk.d.o.a();
	    	mediaObject.d = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.share_title_text));
	    	mediaObject.e = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.share_description_url_description));
			// The logo is decoded again on every call, so each share gets its own bitmap.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.inside_logo_small);
			mediaObject.a(thumb);
			mediaObject.a = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galtevex.weyiandroid.customer";
	        mediaObject.g = "Webpage 默认文案";
	        return mediaObject;
	    }

	private void setupBackButtons() {
		// The toolbar's text button gets TrialCloseListener, and its image button gets
		// TrialBackListener.
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new TrialCloseListener(this));
        
        findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new TrialBackListener(this));
	}

	/**
	 * Starts the SigninActivity and unsets the stored session.
	 * @param v
	 */
	public void onMyAccountClick(View v) {
		// Uses a new CustomerPrefs rather than the sessionManager field; storing an empty customer
		// replaces whatever session was saved.
		CustomerPrefs session = new CustomerPrefs(context);
		try {
			session.saveCustomer(session.createEmptyCustomer());
		} catch (Exception e){
			// A failed save is only logged as non-fatal, and the sign-in screen still opens
			// afterwards.
			logError(e,null, false, false);
		}
		
		startActivity(new Intent(this, SigninActivity.class));
	}

	/**
	 * Starts the SelectLanguage activity to allow the the user to choose the language skills.
	 * @param v
	 */
	public void onNativeLanguageClick(View v) {
		// The trial flag is set only on this path; the system-language path below leaves it
		// unchanged.
		accountManager.setTrial(true);
		Intent i = new Intent(this, SelectLanguageActivity.class);
		//Inform Activity of calling page
		i.putExtra("CallingActivity","TrialSetting");
		i.putExtra("SystemLanguage",false);
		startActivity(i);
	}

	/**
	 * Starts the SelectLanguage activity to allow the the user to choose the system language.
	 * @param v
	 */
	public void onSystemLanguageClick(View v) {
		Intent i = new Intent(this, SelectLanguageActivity.class);
		//Inform Activity of calling page
		i.putExtra("CallingActivity","SettingsTrialPage");
		i.putExtra("SystemLanguage", true);
		
		startActivity(i);
	}
	
	public void onFaqClick(View v) {
		// Nothing opens here directly; the handler only asks ClientProfileManager for the FAQ URL.
		faqManager.fetchFaqUrl();
	}


	public void onFeedbackClick(View v) {
	      //Build the GA Event
        this.tracker25.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Feedback").setAction("onClick").setLabel("Requesting FeedbackActivity").setValue(1).build());
        
		Intent i = new Intent(this, FeedbackActivity.class);
		startActivity(i);
	}

	public void onShareClick(View v) {
		// Click handlers already run on the UI thread, so runOnUiThread runs TrialShowPanelTask
		// right away and does not post it.
		runOnUiThread(new TrialShowPanelTask(this));
	}

	public void onAboutClick(View v) {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}

	/**
	 * Will attempt to open the Google Play Store page for the app. If the device
	 * does not have the official Play App installed, a webpage will be opened instead.
	 * @param v
	 */
	public void onPerformanceClick(View v) {


		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		}		
		
	}
	
	public void onSignoutBtnClick(View v) {
		
		// The logout call, the analytics event and finish() happen in that order with no
		// condition, so the page always closes.
		shareManager.logout();
        //Build the GA Event
        this.tracker25.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("User Logout").setAction("Logout").setLabel("User has Logged Out").setValue(1).build());
		finish();

	}
	
	/**
	 * The text logged depends on the arguments. If additionalMessage is null, "" or " ", the
	 * exception message is used. Otherwise, with addAdditionalMessage false, only the extra text
	 * is used, and with it true both are joined. For example, extra "x" with the flag true gives
	 * trace + ": " + e.getMessage() + "\n(CONT): x". The trace is also sent to analytics, with
	 * crash deciding the fatal flag.
	 */
	private void logError(Exception e, String additionalMessage, boolean addAdditionalMessage, boolean crash) {
        String stackTrace = ErrorFormatter.formatStackTrace(Thread.currentThread().getName(), e);
        if (additionalMessage == null || additionalMessage.equalsIgnoreCase("") || additionalMessage.equalsIgnoreCase(" ")) {
      	  	FileLogger.getInstance().log(stackTrace + ": " + e.getMessage(), 'e', "Weyi-SettingsActivit", true);
        } else {
	        if (!addAdditionalMessage) {
	      	  	FileLogger.getInstance().log(stackTrace + ": " + additionalMessage, 'e', "Weyi-SettingsActivit", true);
	        } else {
	        	FileLogger.getInstance().log(stackTrace + ": " + e.getMessage() + "\n(CONT): " + additionalMessage, 'e', "Weyi-SettingsActivit", true);
	        }
        }
        
      //Send error to GA
        this.tracker25.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(stackTrace).setFatal(crash).build());
    }
	
}
