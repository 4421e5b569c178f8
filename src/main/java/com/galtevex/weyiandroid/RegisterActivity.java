/*
 * Registration screen that collects an email, phone number and password, validates the email and
 * password locally and hands all three with the region to AccountManager.register. A Facebook path
 * runs alongside: FacebookSdk and a CallbackManager are set up in onCreate, and onActivityResult
 * forwards every request code it does not handle itself to that manager. onActivityResult also
 * routes the exit confirmation (1), region picker (2), mobile confirmation (3), camera (4),
 * gallery (5) and crop results. The shared SessionInfo in customer is reloaded from CustomerPrefs
 * at several points and saved back when extras or a cropped thumbnail arrive. The screen's UI is
 * rebuilt on every onResume, and its local broadcast receiver is registered there and unregistered
 * in onPause.
 */
package com.galtevex.weyiandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CameraCapture;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseToolbarActivity implements ThirdPartyListener {

	/**
	 * Joined with screenName to give the tracker screen name "Activity~Register" on each resume.
	 */
	private String screenPrefix = "Activity~";
	private String screenName = "Register";
	Tracker tracker;
	/**
	 * Registered in onResume and unregistered in onPause, so it only gets broadcasts while the
	 * screen is in the foreground.
	 */
	private BroadcastReceiver receiver = new RegistrationReceiver (RegisterActivity.this);
	/**
	 * A single watcher instance is shared by the email, phone, password and name fields.
	 */
	private TextWatcher textWatcher = new RegisterTextWatcher (RegisterActivity.this);

	private EditText emailField = null;
	private EditText phoneField = null;
	private EditText passwordField = null;
	private TextView phonePrefixView = null;
	private EditText nameField;
	private TextView termsText1;
	private TextView termsText2;
	private TextView separatorText;
	ImageButton flagButton;
	private Button nextButton;
	private ImageView logoImage;

	private CallbackManager callbackManager;
	/**
	 * While true, back and home open an exit confirmation with request code 1 instead of leaving.
	 * It is set only when that confirmation comes back with an answer other than the yes text.
	 */
	boolean exitPending = false;

	/**
	 * Index just past the last dot of the picked image's file name. With no dot, lastIndexOf gives
	 * -1, so the index is 0 and the whole name becomes the extension.
	 */
	private int extensionIndex;
	private String email;
	private String password;
	String phonePrefix;
	String phoneNumber;
	private String name;
	URL imageUrl;
	Uri profileImageUri;
	private Uri croppedImageUri;
	private String imageFileName;
	/**
	 * EXIF rotation read from the source image before cropping and applied to the cropped bitmap
	 * afterwards. It is reset to 0 when a crop is restarted with result code 69.
	 */
	private int imageOrientation;
	int regionId;
	Menu optionsMenu;
	private int actionBarStyle;
	/**
	 * Context of the flag button; getDrawableId resolves flag drawables through it.
	 */
	private Context flagContext;
	Context appContext;
	Activity activity;
	private RelativeLayout facebookButtonLayout;
	private LinearLayout profileLayout;
	private Button facebookButton;
	private Button thirdPartyButton;
	private CircleImageView avatarView;

	AccountManager sessionManager;
	ClientProfileManager profileImageLoader;
	CustomerPrefs customerStorage;
	SessionInfo customer;
	AppSettings regionSettings;
	boolean debugEnabled;
	/**
	 * Last dialog shown by onThirdPartyLogin; null until the first one is shown.
	 */
	ThirdPartyBindingDialog thirdPartyDialog;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// The tracker must be fetched first, because both the crash handler below and logError
		// send through it.
		tracker = ((AnalyticsApplication) this.getApplication ()).getTracker ();

		// register our global exception handler
		Thread.setDefaultUncaughtExceptionHandler (new CrashReporter (tracker, Thread.getDefaultUncaughtExceptionHandler (),
			this.getApplicationContext ()));

		// The SDK is initialised before the CallbackManager is created and before createFbButton
		// registers the login callback on it.
		FacebookSdk.sdkInitialize (getApplicationContext ());

		callbackManager = CallbackManager.Factory.create ();

		activity = this;
		this.appContext = this.getApplicationContext ();

		regionSettings = new AppSettings (appContext, this);
		// debugEnabled is only ever set to true here, so in other builds every debug FileLogger
		// block in this class is skipped.
		if (AppConfig.isDebugBuild (appContext)) {
			debugEnabled = true;
		}

		sessionManager = new AccountManager (appContext, this);
		profileImageLoader = new ClientProfileManager (appContext, this);
		customerStorage = new CustomerPrefs (appContext);
		if (debugEnabled == true) {
			FileLogger.getInstance ().log (
				"Start of onCreate...",
				'i', "Weyi-RegisterActivit", false);
		}

		// The empty SessionInfo stays in place if loadCustomer throws; the error is only logged.
		customer = new SessionInfo ();
		try {
			customer = customerStorage.loadCustomer ();
		}
		catch (Exception e) {
			logError (e, null, false, false);
		}

		// The Facebook registration flag is cleared on every create. onResume sets it again only
		// when the extras carry an avatar URL that parses.
		regionSettings.setFacebookRegistration (false);

		facebookButtonLayout = (RelativeLayout) findViewById (R.id.facebook_register_button_layout);
		profileLayout = (LinearLayout) findViewById (R.id.register_profile_layout);
		facebookButton = (Button) findViewById (R.id.facebook_register_button);
		facebookButton.setText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.connect_fb)));

		facebookButtonLayout.setEnabled (true);

		// Must run after the profile and Facebook layouts above are found, since it changes their
		// visibility and listeners.
		createFbButton ();

		avatarView = (CircleImageView) findViewById (R.id.register_avatar_btn);

		nameField = (EditText) findViewById (R.id.register_name_tv);
		emailField = (EditText) findViewById (R.id.register_emailTextField);
		phoneField = (EditText) findViewById (R.id.register_phoneTextField);
		passwordField = (EditText) findViewById (R.id.register_passwordField);
		phonePrefixView = (TextView) findViewById (R.id.phone_prefix_tv);
		termsText1 = (TextView) findViewById (R.id.termsAndConditions_text1);
		termsText2 = (TextView) findViewById (R.id.termsAndConditions_text2);
		separatorText = (TextView) findViewById (R.id.register_seperator_tv);
		flagButton = (ImageButton) findViewById (R.id.flag_imageButton);
		nextButton = (Button) findViewById (R.id.nextBtn);
		logoImage = (ImageView) findViewById (R.id.register_logo_image);

		// Captured once here; getDrawableId depends on it from the first onResume onward.
		flagContext = flagButton.getContext ();

	}

	@Override
	protected int getLayoutId ()
	{
		return R.layout.activity_register;
	}

	@Override
	protected void onResume ()
	{
		super.onResume ();

		tracker.setScreenName (screenPrefix + screenName);
		tracker.send (new HitBuilders.ScreenViewBuilder ().build ());

		// When no UI JSON is loaded yet, the file for the system language, e.g. "en.json" for
		// "en", is loaded synchronously. This must finish before initialStage and layoutData read
		// strings through getValueOrDefault.
		if (UiConfigHandler.getInstance ().isJsonEmpty ()) {
			UiConfigHandler.getInstance ().setLanguage (regionSettings.getSystemLanguageCode ());
			UiConfigHandler.getInstance ().loadAndWait (appContext, regionSettings.getSystemLanguageCode () + ".json");
		}

		// Labels are set first, then field contents and watchers, then the action bar click
		// listeners.
		initialStage ();
		layoutData ();
		setActionBarListeners ();

		final Bundle extras = getIntent ().getExtras ();
		String avatarExtra;
		// The Facebook name and email from the extras are saved to the customer store on every
		// resume that carries them.
		if (extras != null) {
			// The extras under keys 5002 and 5003 overwrite the stored name and email, and the
			// customer is saved immediately.
			name = extras.getString ("5002");
			customer.setName (name);
			customer.setEmail (extras.getString ("5003"));
			try {
				customerStorage.saveCustomer (customer);
			}
			catch (Exception dbe) {
				logError (dbe, null, false, false);
			}

			avatarExtra = extras.getString ("5004");
			// A missing or empty avatar string skips the fetch, which leaves the Facebook flag
			// false.
			if (avatarExtra != null && !avatarExtra.equalsIgnoreCase ("")) {
				try {
					// The flag is set only after the URL parses and the fetch has been started. A
					// MalformedURLException nulls imageUrl and leaves the flag false.
					imageUrl = new URL (avatarExtra);
					profileImageLoader.fetchUrl (imageUrl);
					regionSettings.setFacebookRegistration (true);
				}
				catch (MalformedURLException e) {
					imageUrl = null;
					logError (e, null, false, false);
				}

			}
			// Logged whenever extras exist, whether or not an avatar was supplied.
			FileLogger.getInstance ().log (
				"Registering: " + name + ":" + customer.email + ":" + imageUrl,
				'v', "Weyi-RegisterActivit", false);
		}

		// These actions cover registration start success and failure, and the Facebook profile
		// image fetch success and failure.
		IntentFilter filter = new IntentFilter ();
		filter.addAction ("com.galtevex.weyiandroid.customer.registrationStarted");
		filter.addAction ("com.galtevex.weyiandroid.customer.registrationStartFailed");
		filter.addAction ("com.galtevex.weyiandroid.customer.retrieveFbProfileImageSuccess");
		filter.addAction ("com.galtevex.weyiandroid.customer.retrieveFbProfileImageFail");

		LocalBroadcastManager.getInstance (this).registerReceiver (
			receiver, filter);
	}

	@Override
	protected void onPause ()
	{
		super.onPause ();
		// Unregister for the particular broadcast based on ACTION string

		LocalBroadcastManager.getInstance (this).unregisterReceiver (
			receiver);
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy ();

	}

	@Override
	public void onBackPressed ()
	{
		// The confirmation result returns to onActivityResult with request code 1. Otherwise
		// registration is cancelled and the app goes back to the splash screen, with finish
		// removing this screen from the back stack.
		if (exitPending) {
			Intent i = new Intent (this,
				ConfirmationDialogActivity.class);
			i.putExtra ("1002", UiConfigHandler.getInstance ().getValueOrDefault (getResources ()
				.getString (R.string.create_an_account_16)));
			startActivityForResult (i, 1);
		}
		else {
			// make sure we finish this signin activity so back button
			// doesnt return to it.
			sessionManager.cancelRegistration ();
			Intent intent = new Intent (appContext, SplashActivity.class);
			startActivity (intent);
			finish ();
		}
	}

	private void initialStage ()
	{
		// The action bar height is kept so that later setLeftText and setRightText calls in this
		// class reuse it.
		actionBarStyle = getActionBarHeight ();
		setLeftText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_24)), actionBarStyle);
		String actionTitle = UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_1));
		setTitle2 (actionTitle, actionBarStyle);
	}

	private void layoutData ()
	{
		emailField.setHint (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.signin_account_3)));
		passwordField.setHint (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.signin_account_1)));

		// The same prefix and flag refresh runs after the region picker returns with request code
		// 2.
		phonePrefixView.setText (regionSettings.getRegionCode ());
		flagButton.setImageResource (getDrawableId ());

		addRegisterButtonColor (nextButton, getResources ().getColor (R.color.theme_lightblue));
		createFlagImageOnTouch ();
		termsText1.setText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_25)));
		termsText2.setText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_5)));
		separatorText.setText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_26)));
		nextButton.setText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.language_select_page_3)));
		// Next starts hidden and disabled; onPrepareOptionsMenu shows it once email, phone and
		// password are all non-empty.
		nextButton.setEnabled (false);
		nextButton.setVisibility (View.INVISIBLE);
		logoImage.setVisibility (View.VISIBLE);

		thirdPartyButton = (Button) findViewById (R.id.register_thirdparty_btn);
		thirdPartyButton.setText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.other_register)));

		// The customer is reloaded so stored values prefill the fields, while empty stored strings
		// leave the fields untouched. A null email or mobile throws here, and the error is logged
		// and the rest of the prefill skipped.
		try {
			this.customer = customerStorage.loadCustomer ();
			if (!customer.email.equalsIgnoreCase ("")) {
				emailField.setText (customer.email);
			}
			if (!this.customer.mobile.equalsIgnoreCase ("")) {
				phoneField.setText (customer.mobile);
			}
		}
		catch (Exception e) {
			logError (e, null, false, false);
		}

		// Removing before adding keeps exactly one copy of the watcher on each field, even though
		// layoutData runs on every resume.
		emailField.removeTextChangedListener (textWatcher);
		phoneField.removeTextChangedListener (textWatcher);
		passwordField.removeTextChangedListener (textWatcher);
		emailField.addTextChangedListener (textWatcher);
		phoneField.addTextChangedListener (textWatcher);
		passwordField.addTextChangedListener (textWatcher);
	}

	private void setActionBarListeners ()
	{
		// setOnClickListener replaces any earlier listener, so reapplying these on each resume
		// does not stack them.
		findViewById (R.id.actionbar_lft_text_btn).setOnClickListener (new RegisterNextClickListener (this));
		findViewById (R.id.actionbar_rt_text_btn).setOnClickListener (new RegisterGoClickListener (this));
	}

	private void createFlagImageOnTouch ()
	{
		flagButton.setOnTouchListener (new RegisterRegionTouchListener (this));
	}

	private void createFbButton ()
	{
		// The profile area stays hidden until showProfileFromCustomer shows it.
		profileLayout.setVisibility (View.GONE);
		facebookButtonLayout.setEnabled (true);
		facebookButtonLayout.setOnClickListener (new RegisterFacebookClickListener (this));
		// Facebook login results reach this callback only through
		// callbackManager.onActivityResult, which onActivityResult calls for request codes it does
		// not claim.
		LoginManager.getInstance ().registerCallback (callbackManager, new RegisterFacebookCallback (this));
	}

	// Show the created profile from FB
	final void showProfileFromCustomer ()
	{
		try {
			// The customer is reloaded so the profile shows what was last saved, such as the name
			// and email from extras or a cropped thumbnail.
			customer = customerStorage.loadCustomer ();
		}
		catch (Exception e) {
			logError (e, null, false, false);
		}
		// This is the reverse of createFbButton: the Facebook button is disabled and hidden, and
		// the profile area is shown.
		facebookButtonLayout.setEnabled (false);
		facebookButtonLayout.setVisibility (View.GONE);
		profileLayout.setVisibility (View.VISIBLE);

		// Without a stored thumbnail, the avatar keeps whatever image it already had.
		if (customer.thumbnail != null) {

			this.avatarView.setImageBitmap (customer.thumbnail);
		}

		nameField.setText (customer.name);
		nameField.addTextChangedListener (textWatcher);

		emailField.setText (customer.email);

	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// The menu is kept in a field and inflated empty; the Next and Go actions live on the
		// custom action bar text buttons instead.
		this.optionsMenu = menu;
		getMenuInflater ().inflate (R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId ();
		boolean returnValue = true;
		// The menu Next item runs the same validation and registration as the Go button.
		if (id == R.id.action_next) {
			onGoClick (findViewById (android.R.id.content));
		}
		else if (id == android.R.id.home) {

			// Home behaves exactly like onBackPressed.
			if (exitPending) {
				Intent i = new Intent (this,
					ConfirmationDialogActivity.class);
				i.putExtra ("1002",
					UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_16)));
				startActivityForResult (i, 1);
			}
			else {
				// make sure we finish this signin activity so back button
				// doesnt return to it.
				sessionManager.cancelRegistration ();
				Intent intent = new Intent (appContext, SplashActivity.class);
				startActivity (intent);
				finish ();
			}
		}
		else
			returnValue = super.onOptionsItemSelected (item);
		return returnValue;
	}

	@Override
	protected void onActivityResult (int requestCode,
		int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		// Result of the exit confirmation. Only a returned string equal to the raw
		// confirm_dialog_yes_text resource leaves the screen; any other answer arms exitPending
		// and changes the left action bar text.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				final String result = data
					.getStringExtra ("1002");
				if (result.equals (getResources ().getString (R.string.confirm_dialog_yes_text))) {
					sessionManager.cancelRegistration ();
					Intent intent = new Intent (appContext, SplashActivity.class);
					startActivity (intent);
					finish ();
				}
				else {
					exitPending = true;
					setLeftText (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_23)), actionBarStyle);
				}
			}
		}

		// The region picker's result code is ignored; the prefix and flag are always reread from
		// regionSettings.
		if (requestCode == 2) {
			phonePrefixView.setText (regionSettings.getRegionCode ());
			flagButton.setImageResource (getDrawableId ());
		}

		// A yes answer validates the phoneNumber saved by the last onGoClick. Any other answer
		// chains into the exit confirmation with request code 1.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				final String result = data.getStringExtra ("1002");
				if (result.equals (getResources ().getString (R.string.confirm_dialog_yes_text))) {
					sessionManager.validateMobileNumber (phoneNumber, false);
				}
				else {
					Intent i = new Intent (this, ConfirmationDialogActivity.class);
					i.putExtra ("1002", UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_16)));
					startActivityForResult (i, 1);
				}
			}
		}

		// One ImageUtility is created here and shared by the camera, gallery and crop branches
		// below.
		ImageUtility cacheProfile = new ImageUtility (appContext);

		if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The camera's output URI comes from the CameraCapture singleton rather than
					// from the result intent.
					profileImageUri = CameraCapture.getInstance ().getImageUri ();
					if (debugEnabled) {
						FileLogger.getInstance ().log (
							"Profile URI Path: " + profileImageUri,
							'd', "Weyi-RegisterActivit", false);
					}

					if (debugEnabled) {
						FileLogger.getInstance ().log (
							"Profile URI Last Path Segment: " + profileImageUri.getLastPathSegment (),
							'd', "Weyi-RegisterActivit", false);
					}
					imageFileName = cacheProfile.getImagePath (profileImageUri);
					if (debugEnabled) {
						FileLogger.getInstance ().log (
							"Profile Image File Name: " + imageFileName,
							'd', "Weyi-RegisterActivit", false);
					}
					// The +1 drops the dot: for "img.jpg" "jpg" is stored, as for the gallery.
					extensionIndex = imageFileName.lastIndexOf (".") + 1;
					// If customer is null at this point, it is reloaded from storage before the
					// extension is stored on it.
					if (customer == null) {
						if (debugEnabled) {
							FileLogger.getInstance ().log (
								"Customer object was nulled upon camera return!!!!!",
								'd', "Weyi-RegisterActivit", false);
						}
						// reload the customer if it was lost while the camera was open
						try {
							customer = customerStorage.loadCustomer ();
						}
						catch (Exception e) {
							logError (e, null, false, false);
						}

					}
					customer.setImageExtension (imageFileName.substring (extensionIndex));

					if (debugEnabled) {
						FileLogger.getInstance ().log (
							"Profile Image File Name: " + imageFileName.substring (extensionIndex),
							'd', "Weyi-RegisterActivit", false);
					}
					// Orientation is read from the uncropped source, because the crop output is
					// rotated with this value once it returns.
					imageOrientation = cacheProfile.getExifRotation (profileImageUri, imageFileName);
					cropProfileImage ();
				}
				catch (Exception e) {
					logError (e, null, false, false);
					Toast.makeText (appContext,
						UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.camera_error)) + "\n"
						+ UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.another_try)),
						Toast.LENGTH_LONG).show ();

				}
			}
		}
		else if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				try {

					// Gallery picks take both the path and the URI from the result intent, then
					// follow the same extension, orientation and crop steps as the camera branch.
					imageFileName = cacheProfile.getImagePath (data.getData ());
					profileImageUri = data.getData ();
					extensionIndex = imageFileName.lastIndexOf (".") + 1;
					customer.setImageExtension (imageFileName.substring (extensionIndex));
					imageOrientation = cacheProfile.getExifRotation (profileImageUri, imageFileName);
					cropProfileImage ();

				}
				catch (Exception e) {
					logError (e, null, false, false);
					Toast.makeText (appContext,
						UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.gallery_error)) + "\n"
						+ UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.another_try)),
						Toast.LENGTH_LONG).show ();
				}
			}
		}

		// result of the crop screen
		if (requestCode == CropImage.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				// The crop writes to the media-store URI that cropProfileImage created.
				Uri mImageUri = croppedImageUri;
				Bitmap croppedImage = null;
				try {
					croppedImage = cacheProfile.decodeScaled (mImageUri);

					// The bitmap is decoded scaled and then rotated by the orientation saved when
					// the image was picked.
					croppedImage = cacheProfile.applyRotation (croppedImage, imageFileName, imageOrientation);

					cacheProfile.deleteCurrentUri ();
				}
				catch (FileNotFoundException e) {
					logError (e, null, false, false);
					// A missing crop file stops here, so no thumbnail is stored or shown.
					return;
				}
				// The thumbnail is saved to the customer so showProfileFromCustomer can show it
				// later.
				customer.setThumbnail (croppedImage);
				try {
					customerStorage.saveCustomer (customer);
				}
				catch (Exception e) {
					logError (e, null, false, false);
				}
				this.avatarView.setImageBitmap (croppedImage);

			}
			else if (resultCode == 69) {

				// For result code 69, cropping restarts from the original picked image into the
				// same output URI, with rotation reset to 0.
				Uri mImageUri = profileImageUri;
				imageOrientation = 0;
				cacheProfile.deleteCurrentUri ();
				CropImage.of (mImageUri, this.croppedImageUri)
					.asSquare ().start (this);
			}
			else if (resultCode == RESULT_CANCELED) {
				// On cancel, the media-store URI created for the crop output is passed to
				// deleteUri.
				cacheProfile.deleteUri (this.croppedImageUri);
			}
		}

		// Every request code not handled above goes to the Facebook CallbackManager. A new request
		// code added to this method must also be added to this list, or its results will be
		// forwarded there too.
		if (requestCode != 1 && requestCode != 2 && requestCode != 3 && requestCode != 4 && requestCode != 5 && requestCode != CropImage.REQUEST_CROP) {
			callbackManager.onActivityResult (requestCode, resultCode, data);
		}
	}

	private void cropProfileImage ()
	{
		ContentValues values = new ContentValues ();
		// An empty row is inserted into external images only to obtain an output URI. The square
		// crop writes there and returns with CropImage.REQUEST_CROP.
		croppedImageUri = getContentResolver ().insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		CropImage.of (profileImageUri, croppedImageUri).asSquare ().start (this);
	}

	public void onRegionClick (View view)
	{

		Intent i = new Intent (this, SelectRegionActivity.class);
		// The current email, phone and password texts are passed to the region picker; its return
		// is handled under request code 2.
		i.putExtra ("1010", emailField.getText ().toString ());
		i.putExtra ("1004", phoneField.getText ().toString ());
		i.putExtra ("1011", passwordField.getText ().toString ());
		startActivityForResult (i, 2);

	}

	public boolean isStorageAvailable (boolean forWriting)
	{
		// A mounted volume passes in both modes, while a read-only one passes only when forWriting
		// is false. For example, MEDIA_MOUNTED_READ_ONLY gives true for false and false for true.
		String state = Environment.getExternalStorageState ();
		if (Environment.MEDIA_MOUNTED.equals (state)) {
			return true;
		}
		else if (!forWriting && Environment.MEDIA_MOUNTED_READ_ONLY.equals (state)) {
			return true;
		}
		return false;
	}

	public void onAvatarClick (View view)
	{
		// The item order here is the index RegisterPhotoClickListener receives; a null negative
		// listener just closes the dialog.
		CharSequence[] profileArray = { UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.content_button_1)),
			UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.content_button_2)) };
		AlertDialog.Builder profileBuilder = new AlertDialog.Builder (this);
		profileBuilder.setTitle (UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.profile_3)));
		profileBuilder.setItems (profileArray, new RegisterPhotoClickListener (this));
		profileBuilder.setNegativeButton (UiConfigHandler.getInstance ().getValueOrDefault (
			getResources ().getString (R.string.create_an_account_23)), null);
		profileBuilder.show ();
	}

	public void onGoClick (View view)
	{
		String alertmsg;

		// The email is checked first and then the password, and only the first failure is
		// reported. The phone number is not validated here.
		if (isValidEmail (emailField.getText ().toString ()) == false) {
			alertmsg = UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.invalid_email));

		}
		else if (isValidPassword (passwordField.getText ().toString ()) == false) {
			alertmsg = UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.create_an_account_8));

		}
		else {
			email = emailField.getText ().toString ();
			password = passwordField.getText ().toString ();
			phonePrefix = phonePrefixView.getText ().toString ();
			phoneNumber = phoneField.getText ().toString ();
			// The region ID is read at click time, so a region picked after the fields were filled
			// is used.
			regionId = this.regionSettings.getRegionId ();

			this.sessionManager.register (email, phonePrefix, phoneNumber, password, regionId);
			alertmsg = "";
		}

		// An empty message means registration was started; a failure message is shown in a
		// separate alert activity.
		if (!alertmsg.isEmpty ()) {
			Intent alert_dialog = new Intent (this, AlertDialogActivity.class);
			alert_dialog.putExtra ("1001", alertmsg);
			startActivity (alert_dialog);
		}
	}

	public static boolean isValidEmail (String email)
	{
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN =
			"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		pattern = Pattern.compile (EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher (email);
		return matcher.matches ();
	}

	public static boolean isValidPassword (String password)
	{
		// Requires at least six characters, so "12345" fails and "123456" passes; a null argument
		// throws.
		return password.length () > 5;
	}

	public void onWeyiConditionsClick (View view)
	{
		Intent web = new Intent (this, WebViewActivity.class);
		// The raw resource strings are passed, not values looked up through UiConfigHandler.
		web.putExtra ("1008", getResources ().getString (R.string.privacy_url));
		web.putExtra ("1009", getResources ().getString (R.string.register_footer_text3));
		startActivity (web);

	}

	public void onThirdPartyLogin (View view)
	{
		// Don't show dialog if It's visible
		if (thirdPartyDialog == null || !thirdPartyDialog.isVisible ()) {
			// The new dialog is remembered after commit so the next call can check whether it is
			// still visible. commitAllowingStateLoss lets the commit go through even after state
			// was saved.
			ThirdPartyBindingDialog dialog = new ThirdPartyBindingDialog ();

			FragmentTransaction transaction = this.getSupportFragmentManager ().beginTransaction ();
			transaction.setTransition (FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction
				.add (dialog, "Third Party Dialog");
			transaction.commitAllowingStateLoss ();

			thirdPartyDialog = dialog;
		}
	}

	@Override
	public void onFacebookLogin ()
	{
		// Public profile and email read permissions are requested; the outcome comes back through
		// onActivityResult to callbackManager and RegisterFacebookCallback.
		LoginManager.getInstance ().logInWithReadPermissions (activity, Arrays.asList (new String[] { "public_profile", "email" }));

	}

	@Override
	public void onTwitterLogin ()
	{
	}

	@Override
	public void onInstagramLogin ()
	{
	}

	@Override
	public void onWeChatLogin ()
	{
	}

	@Override
	public void onCancelThirdParty ()
	{
		// thirdPartyDialog is only non-null after onThirdPartyLogin has shown a dialog.
		thirdPartyDialog.dismiss ();
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		// The name field is not checked; Next and the right action bar text appear only when
		// password, email and phone are all non-empty, and the logo is hidden while they are
		// shown.
		if (!passwordField.getText ().toString ().isEmpty () && !emailField.getText ().toString ().isEmpty () && !phoneField.getText ().toString ().isEmpty ()) {
			String nextText = UiConfigHandler.getInstance ().getValueOrDefault (getResources ().getString (R.string.language_select_page_3));
			setRightText (nextText, actionBarStyle);
			nextButton.setEnabled (true);
			nextButton.setVisibility (View.VISIBLE);
			logoImage.setVisibility (View.GONE);
		}
		else {
			hideRightTextButton ();
			nextButton.setEnabled (false);
			nextButton.setVisibility (View.INVISIBLE);
			logoImage.setVisibility (View.VISIBLE);
		}
		return true;
	}

	@SuppressLint("DefaultLocale")
	private int getDrawableId ()
	{
		// The lowercased region abbreviation is used as the drawable name, e.g. "US" becomes "us".
		// "do" is a Java keyword, which Android does not allow as a resource name, so that region
		// uses "doalt".
		String image = regionSettings.getRegionAbbreviation ().toLowerCase ().toString ();
		if (image.equalsIgnoreCase ("do")) {
			image = "doalt";
		}
		int flagResourceId = flagContext.getResources ().getIdentifier (image, "drawable", flagContext.getPackageName ());
		// getIdentifier returns 0 when no drawable has that name, and the zzzz drawable is used
		// instead.
		if (flagResourceId == 0) {
			flagResourceId = flagContext.getResources ().getIdentifier ("zzzz", "drawable", flagContext.getPackageName ());
		}
		return flagResourceId;

	}

	final String formatPhoneNumber (String phone)
	{
		// The input must have at least six characters, or substring throws
		// StringIndexOutOfBoundsException. For example, "5551234567" splits into 555, 123 and 4567
		// and gives "(555) 123-4567".
		String p1 = phone.substring (0, 3);
		String p2 = phone.substring (3, 6);
		String p3 = phone.substring (6);
		return "(" + p1 + ") " + p2 + "-" + p3;
	}

	private void addRegisterButtonColor (Button btnView, int color)
	{
		// The button background must be a GradientDrawable, or this cast throws
		// ClassCastException.
		GradientDrawable colorGradientDrawableX = (GradientDrawable) btnView.getBackground ();
		colorGradientDrawableX.setColor (color);
	}

	final void logError (Exception e, String errMsg, boolean checkMsg, boolean crash)
	{
		// A null, empty or single-space errMsg logs the exception message. Otherwise, checkMsg
		// false logs only errMsg, and true logs both joined by "(CONT): ". Every call in this
		// class passes a null errMsg and false flags, so it takes the first branch and sends a
		// non-fatal hit.
		if (errMsg == null || errMsg.equalsIgnoreCase ("") || errMsg.equalsIgnoreCase (" ")) {
			FileLogger.getInstance ().log (
				ErrorFormatter.format (Thread.currentThread ().getName (), e) + ": " + e.getMessage (),
				'e', "Weyi-RegisterActivit", true);
		}
		else if (!checkMsg) {
			FileLogger.getInstance ().log (
				ErrorFormatter.format (Thread.currentThread ().getName (), e) + ": " + errMsg,
				'e', "Weyi-RegisterActivit", true);
		}
		else {
			FileLogger.getInstance ().log (
				ErrorFormatter.format (Thread.currentThread ().getName (), e) + ": " + e.getMessage () + "\n(CONT): " + errMsg,
				'e', "Weyi-RegisterActivit", true);
		}
		// Every call also sends an exception hit to the tracker, marked fatal only when crash is
		// true.
		tracker.send (new HitBuilders.ExceptionBuilder ()
			.setDescription (ErrorFormatter.format (Thread.currentThread ().getName (), e))
			.setFatal (crash)
			.build ());
	}
}
