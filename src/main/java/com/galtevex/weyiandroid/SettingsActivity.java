/*
 * Settings screen of a signed-in customer. onCreate installs the crash reporter once and builds
 * the managers and view references. Each onResume sends a screen hit, loads the UI labels if
 * needed, fills the profile rows from the stored customer, creates the Wechat and Weibo API
 * objects and starts a profile picture fetch; SettingsProfileReceiver handles that fetch's
 * broadcast while the screen is resumed. The public click methods open other screens, start the
 * FAQ fetch, open the store or sign out. The share methods build and send the Wechat and Weibo web
 * page messages.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.d;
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
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Settings of a signed-in customer: profile (picture, name, email) leading to the account screen,
 * system language, FAQ, about, feedback, rating, sharing and sign-out. Trial users get
 * SettingsTrialPage instead.
 */
public class SettingsActivity extends BaseToolbarActivity {
	/**
	 * Both the Wechat and the Weibo share paths point at this one address.
	 */
	private static final String SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galtevex.weyiandroid.customer";
	private Context context;
	private AppSettings accountManager;
	private AccountManager shareManager;
	private ClientProfileManager faqManager;
	private com.google.android.gms.analytics.Tracker tracker;
	CustomerPrefs profileLoader;
	/**
	 * Starts as an empty SessionInfo, so a failed load in onResume still leaves an object to read
	 * instead of null.
	 */
	SessionInfo userProfile = new SessionInfo();
	CircleImageView avatar;
	RelativeLayout shareLayout;
	private IWXAPI wxApi;
	d weiboApi = null;
	/**
	 * Registered in onResume and unregistered in onPause, so it only updates the avatar while the
	 * screen is in front.
	 */
	private BroadcastReceiver profileReceiver = new SettingsProfileReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// The instanceof check keeps a recreated activity from wrapping one CrashReporter in
		// another; the handler current at that moment is passed to the new reporter.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));
		}
		// The application context, not the activity, is what the managers and the UI config loader
		// receive.
		context = getApplicationContext();
		accountManager = new AppSettings(context, this);
		shareManager = new AccountManager(context, this);
		faqManager = new ClientProfileManager(context, this);
		profileLoader = new CustomerPrefs(context);
		avatar = (CircleImageView) findViewById(R.id.profile_avatar_btn);
		shareLayout = (RelativeLayout) findViewById(R.id.share_relativeLayout);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One screen view hit is sent on every resume, including each return from the screens
		// started here.
		tracker.setScreenName("Activity~Settings");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		// The UI config is loaded only when empty, from a file named after the system language
		// code; for example, code "en" reads "en.json".
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(accountManager.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context, accountManager.getSystemLanguageCode() + ".json");
		}
		// Labels, listeners and profile fields are set again on every resume, so values changed in
		// the screens started from here show on return.
		setLeftImageAndText(R.drawable.ic_action_back_small, label(R.string.service_6), getActionBarHeight());
		setTitle2(label(R.string.settings_1), getActionBarHeight());
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new SettingsCloseListener(this));
		findViewById(R.id.actionbar_lft_image_btn).setOnClickListener(new SettingsBackListener(this));

		// A load failure is logged as non-fatal, and userProfile keeps its last value, which is
		// the empty one on the first resume.
		try {
			userProfile = profileLoader.loadCustomer();
		} catch (Exception e) {
			logError(e, null, false, false);
		}
		// Without a stored thumbnail, the avatar keeps whatever image it already shows.
		if (userProfile.thumbnail != null) {
			avatar.setImageBitmap(userProfile.thumbnail);
		}
		((TextView) findViewById(R.id.settings_profile_name)).setText(userProfile.name);
		((TextView) findViewById(R.id.settings_profile_email)).setText(userProfile.email);
		((TextView) findViewById(R.id.settings_system_language_title)).setText(label(R.string.settings_11));
		((TextView) findViewById(R.id.settings_system_language_tv)).setText(accountManager.getSystemLanguageName());
		((TextView) findViewById(R.id.settings_performance_title)).setText(label(R.string.settings_4));
		((TextView) findViewById(R.id.settings_faq_title)).setText(label(R.string.settings_5));
		((TextView) findViewById(R.id.settings_about_title)).setText(label(R.string.settings_6));
		((TextView) findViewById(R.id.settings_feedback_title)).setText(label(R.string.about_4));
		((TextView) findViewById(R.id.settings_share_title)).setText(label(R.string.share_textview_title));
		((TextView) findViewById(R.id.settings_signout_title)).setText(label(R.string.settings_9));

		shareLayout.setOnClickListener(new SettingsHidePanelListener(this));
		findViewById(R.id.wechat_share_button).setOnClickListener(new SettingsActionHideListener(this));
		findViewById(R.id.weibo_share_button).setOnClickListener(new SettingsPlanClickListener(this));
		weiboApi = com.sina.weibo.sdk.api.a.l.a(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.c();
		// The Wechat API object must be created and registered before shareWeChatWebpage can send
		// through it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// The picture is fetched again; SettingsProfileReceiver shows it once it is stored.
		LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, new IntentFilter("com.galtevex.weyiandroid.customer.clientProfileImage"));
		faqManager.fetchProfileImage(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. A picture broadcast that arrives while the
		// screen is paused is missed, but the next resume fetches the picture again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
	}

	/**
	 * Every text shown on this screen goes through here: the built-in resource string is passed to
	 * UiConfigHandler, which returns the text to display.
	 */
	private String label(int resId) {
		return UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(resId));
	}

	public void onMyAccountClick(View v) {
		startActivity(new Intent(this, AccountActivity.class));
	}

	public void onSystemLanguageClick(View v) {
		Intent i = new Intent(this, SelectLanguageActivity.class);
		i.putExtra("CallingActivity", "SettingsActivity");
		i.putExtra("SystemLanguage", true);
		startActivity(i);
	}

	public void onFaqClick(View v) {
		faqManager.fetchFaqUrl();
	}

	public void onAboutClick(View v) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void onFeedbackClick(View v) {
		// One feedback event is sent per tap, before the feedback screen opens.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Feedback").setAction("onClick").setLabel("Requesting FeedbackActivity").setValue(1).build());
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	public void onShareClick(View v) {
		// Because this is called on the UI thread, runOnUiThread runs the task at once.
		runOnUiThread(new SettingsShowPanelTask(this));
	}

	public void onPerformanceClick(View v) {
		// The store app's market link is tried first; when no app can handle it, the web store
		// page opens instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	public void onSignoutBtnClick(View v) {
		// Logs out first, then sends the logout event and closes this screen.
		shareManager.logout();
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("User Logout").setAction("Logout").setLabel("User has Logged Out").setValue(1).build());
		finish();
	}

	/**
	 * Shares SHARE_URL to Wechat as a web page, titled with the localized share text and using the
	 * small logo as its thumbnail.
	 */
	final void shareWeChatWebpage() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = SHARE_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = label(R.string.share_description_text);
		msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.inside_logo_small));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Wechat echoes this transaction text in its reply to the request.
		req.transaction = "webpage";
		req.message = msg;
		// WXSceneTimeline posts the message to the timeline rather than to a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/** Text and web page together, for Weibo apps that take several objects. */
	final void shareWeiboMessage() {
		com.sina.weibo.sdk.api.g message = new com.sina.weibo.sdk.api.g();
		message.a = buildTextObject();
		message.c = buildWebpageObject();
		com.sina.weibo.sdk.api.a.f request = new com.sina.weibo.sdk.api.a.f();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = message;
		weiboApi.a(this, request);
	}

	/** The web page alone, for older Weibo apps that take one object. */
	final void shareWeiboWebpage() {
		com.sina.weibo.sdk.api.f message = new com.sina.weibo.sdk.api.f();
		message.a = buildWebpageObject();
		com.sina.weibo.sdk.api.a.e request = new com.sina.weibo.sdk.api.a.e();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = message;
		weiboApi.a(this, request);
	}

	/**
	 * A new object is built for each share, so it carries the label text current at that moment.
	 */
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.g = label(R.string.share_description_text);
		return textObject;
	}

	/**
	 * A new object is built for each share. It holds the localized title and descriptions and
	 * SHARE_URL, and the small logo is decoded again each time.
	 */
	private WebpageObject buildWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.c = com.sina.weibo.sdk.d.o.a();
		mediaObject.d = label(R.string.share_title_text);
		mediaObject.e = label(R.string.share_description_url_description);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.inside_logo_small);
		mediaObject.a(thumb);
		mediaObject.a = SHARE_URL;
		mediaObject.g = label(R.string.share_description_text);
		return mediaObject;
	}

	/**
	 * Writes e to the file log and sends it to analytics. The file line is the full stack trace
	 * followed by one of three texts: the exception message when additionalMessage is null or
	 * blank, only additionalMessage when addAdditionalMessage is false, or both joined by "(CONT):
	 * ". For example, additionalMessage "timeout" with true logs the trace, the message, then
	 * "(CONT): timeout". A null exception message prints as "null".
	 */
	void logError(Exception e, String additionalMessage, boolean addAdditionalMessage, boolean crash) {
		String stackTrace = ErrorFormatter.formatStackTrace(Thread.currentThread().getName(), e);
		if (additionalMessage == null || additionalMessage.trim().isEmpty()) {
			FileLogger.getInstance().log(stackTrace + ": " + e.getMessage(), 'e', "Weyi-SettingsActivit", true);
		} else if (!addAdditionalMessage) {
			FileLogger.getInstance().log(stackTrace + ": " + additionalMessage, 'e', "Weyi-SettingsActivit", true);
		} else {
			FileLogger.getInstance().log(stackTrace + ": " + e.getMessage() + "\n(CONT): " + additionalMessage, 'e', "Weyi-SettingsActivit", true);
		}
		// The analytics hit carries the full stack trace and is fatal only when crash is true; the
		// call in onResume passes false.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(stackTrace).setFatal(crash).build());
	}
}
