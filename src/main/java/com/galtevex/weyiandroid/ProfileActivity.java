/*
 * Lets a customer enter a display name and pick an avatar photo during account setup. onResume
 * loads the labels, fills the fields from the stored customer record and binds the action bar
 * buttons. An avatar tap offers camera or gallery; onActivityResult records the chosen URI, file
 * name, extension and EXIF rotation, and then launchCrop starts the crop screen with a fresh
 * MediaStore target. When the crop returns, the rotated bitmap is saved as the thumbnail and sent
 * through ClientProfileManager. onProfileDoneClick checks the name, saves it and moves on to
 * LanguageSkillsActivity, and request code 2 handles the cancel-registration confirmation.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CameraCapture;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.settings.AppSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;

public class ProfileActivity extends BaseToolbarActivity{

	private com.google.android.gms.analytics.Tracker tracker15;
	private String activityPrefix = "Activity~";
	private String screenName = "Profile";

	private ImageUtils imageHelper;

	private Button nextButton;

	EditText nameField;

	Uri imageUri;
	private Uri cropUri;
	private String imageFileName;
	private int imageRotation;
	private int extensionIndex;

	private int titleBarHeight;

	private AppSettings session;
	private AccountManager profileSync;
	CustomerPrefs customerStore;
	SessionInfo customer;
	ClientProfileManager loader;

	CircleImageView avatarView;

	boolean keepTemp = false;

	Context context;

	private boolean hasConnection;

	private TextWatcher nameWatcher = new ProfileTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These four values are restored so that a camera, gallery or crop result arriving after
		// the activity was recreated still finds the picked image, the crop target, the file name
		// and the rotation.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
			imageFileName = savedInstanceState.getString("imageFileName");
			// The rotation is kept under the "imageSize" key, and onSaveInstanceState must write
			// the same key.
			imageRotation = savedInstanceState.getInt("imageSize");
		}

		// Analytics initialize
		tracker15 = ((AnalyticsApplication) getApplication()).getTracker();

		// Start analytics listener for caught exceptions
		Thread.UncaughtExceptionHandler defaultUEH = Thread
				.getDefaultUncaughtExceptionHandler();
		// There is no instanceof check here, so each onCreate wraps whatever handler is current at
		// that moment.
		CrashReporter myCustomReporter = new CrashReporter(tracker15,
				defaultUEH, getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(myCustomReporter);

		context = getApplicationContext();

		session = new AppSettings(context, this);

		// Is debug build?
		if (AppConfig.isDebugBuild(context)) {
			// In this class the flag only decides whether onActivityResult writes its debug
			// file-log lines, and only debug builds set it.
			hasConnection = true;
		}

		profileSync = new AccountManager(context, this);
		customerStore = new CustomerPrefs(context);
		loader = new ClientProfileManager(context, this);

		imageHelper = new ImageUtils(context);

	}

	@Override
	protected int getLayoutId() {
		// Uses this activities' layout
		return R.layout.activity_profile_edit;
	}

	@Override
	protected void onResume() { // Start analytics screen listener
		super.onResume();

		tracker15.setScreenName(activityPrefix + screenName);
		tracker15.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Pull in labels dynamically from json
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			// If system json empty reset the language and start loading and wait
			UiConfigHandler.getInstance().setLanguage(
					session.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					session.getSystemLanguageCode() + ".json");
		}

		setupLabels();

		initProfile();

		bindActionBarButtons();

	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// nameField is assigned in initProfile during onResume, so it is set by the time onPause
		// runs; this hides the keyboard forced open there.
		imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		outState.putParcelable("cropUri", cropUri);
		outState.putString("imageFileName", imageFileName);
		outState.putInt("imageSize", imageRotation);
	}

	@Override
	public void onBackPressed() {
		// Back key is disabled on this screen
	}


	private void setupLabels() {
		Resources res = getResources();
		titleBarHeight = getActionBarHeight();
		setLeftText(
				UiConfigHandler.getInstance().getValueOrDefault(
						res.getString(R.string.language_select_view_1)),
				titleBarHeight);

		setTitle2(UiConfigHandler.getInstance().getValueOrDefault(
				res.getString(R.string.profile_1)), titleBarHeight);

	}

	private void initProfile() {
		try {
			// A failure to load is logged and not rethrown, so the code below runs with whatever
			// customer held before.
			customer = customerStore.loadCustomer();
		} catch (Exception e) {
			logError(
					e,
					null,
					false, false);
		}
		avatarView = (CircleImageView) findViewById(R.id.profile_avatar_btn);
		nameField = (EditText) findViewById(R.id.profile_name_tf);
		// The watcher is detached before setText so the programmatic text does not trigger it, and
		// it is attached again below. Because onResume repeats, this also keeps the same watcher
		// from being added twice.
		nameField.removeTextChangedListener(nameWatcher);
		nextButton = (Button) findViewById(R.id.profile_next_btn);
		nextButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.language_select_page_3)));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		bindAvatarTouch();

		// An empty stored name shows the hint. Otherwise the name is filled in, the cursor moves
		// to its end, and updateNextButton shows Next because the text is now non-empty.
		if (customer.name.equalsIgnoreCase("")) {
			nameField.setHint(UiConfigHandler.getInstance()
					.getValueOrDefault(
							getResources().getString(
									R.string.create_an_account_15)));
		} else {
			nameField.setText(customer.name);
			nameField.setSelection(nameField.getText().length());
			updateNextButton();
		}
		nameField.addTextChangedListener(nameWatcher);

		if (customer.thumbnail != imageHelper.decodeBase64("")) {
			avatarView.setImageBitmap(customer.thumbnail);
		}


	}

	private void bindActionBarButtons() {
		View leftButton = findViewById(R.id.actionbar_lft_text_btn);
		// The left action bar text is handled by ProfileLeftClickListener and the right one by
		// ProfileNextClickListener, each holding this activity.
		leftButton.setOnClickListener(new ProfileLeftClickListener(this));

		View rightButton = findViewById(R.id.actionbar_rt_text_btn);
		rightButton.setOnClickListener(new ProfileNextClickListener(this));
	}

	private void bindAvatarTouch() {
		avatarView.setOnTouchListener(new ProfileAvatarTouchListener(this));
	}

	public void onAvatarClick(View v) {
		// ProfilePhotoDialogListener receives the index of the chosen item, so the order of these
		// two labels is the order of its choices.
		final CharSequence[] items = {
				UiConfigHandler.getInstance().getValueOrDefault(
						getResources().getString(R.string.content_button_1)),
						UiConfigHandler.getInstance().getValueOrDefault(
								getResources().getString(R.string.content_button_2)) };

		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setTitle(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.profile_3)));
		builder.setItems(items, new ProfilePhotoDialogListener(this));
		// A null listener leaves the negative button to just close the dialog.
		builder.setNegativeButton(UiConfigHandler.getInstance()
				.getValueOrDefault(
						getResources().getString(R.string.create_an_account_23)),
						null);
		builder.show();
	}

	public void onProfileDoneClick(View v) {
		// An empty name opens an alert under the "1001" extra and saves nothing.
		if (nameField.getText().toString().length() == 0) {
			Intent activity = new Intent(context, AlertDialogActivity.class);
			activity.putExtra(
					"1001",
					UiConfigHandler.getInstance().getValueOrDefault(
							getResources().getString(
									R.string.create_an_account_15)));
			startActivity(activity);
		} else {
			// The next screen is started first, and the name is then stored locally before both
			// loader updates receive the same updated customer.
			Intent activity = new Intent(context, LanguageSkillsActivity.class);
			startActivity(activity);
			customer.setName(nameField.getText().toString());
			try {
				customerStore.saveCustomer(customer);
			} catch (Exception e) {
				logError(
						e,
						null,
						false, false);
			}
			loader.updateProfileImage(customer);
			loader.updateClientName(customer);
		}
	}

	/**
	 * With external true only a fully mounted state counts; with false a read-only mount also
	 * counts, so MEDIA_MOUNTED_READ_ONLY gives false and true respectively.
	 */
	public boolean isStorageMounted(boolean external) {

		String storageStatus = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageStatus) ||
				(!external && Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageStatus))) {

			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {

		ImageUtility imageUtility = new ImageUtility(context);

		if (code == 0) { // Camera requestCode
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The camera result takes its URI from the CameraCapture singleton, not from
					// the returned intent.
					imageUri = CameraCapture.getInstance().getImageUri();
					if (hasConnection) {
						FileLogger.getInstance().log(
								"Profile URI Path: " + imageUri, 'd',
								"Weyi-ProfileActivity", false);
					}
					if (hasConnection) {
						FileLogger.getInstance().log(
								"Profile URI Last Path Segment: "
										+ imageUri.getLastPathSegment(), 'd',
								"Weyi-ProfileActivity", false);
					}
					imageFileName = imageUtility.getImagePath(imageUri);
					if (hasConnection) {
						FileLogger.getInstance().log(
								"Profile Image File Name: " + imageFileName, 'd',
								"Weyi-ProfileActivity", false);
					}
					// The index points just past the last dot. A name with no dot such as "photo"
					// gives -1 + 1 = 0, so the whole name becomes the extension.
					extensionIndex = imageFileName.lastIndexOf(".") + 1;
					// The customer can be null here when the activity was recreated while the
					// camera was open, since it is not saved in the bundle, so it is reloaded from
					// the store.
					if (customer == null) {
						if (hasConnection) {
							FileLogger.getInstance().log(
									"Customer object was nulled upon camera return!!!!!",
									'd', "Weyi-ProfileActivity", false);
						}
						try {
							customer = customerStore.loadCustomer();
						} catch (Exception e) {
							logError(
									e,
									null,
									false, false);
						}
					}
					// Skips the dot as for the gallery: "IMG_1.jpg" gives "jpg".
					customer.setImageExtension(imageFileName.substring(extensionIndex));
					if (hasConnection) {
						FileLogger.getInstance().log(
								"Profile Image File Name: "
										+ imageFileName.substring(extensionIndex),
										'd', "Weyi-ProfileActivity", false);
					}
					// imageRotation holds the EXIF rotation, which is applied to the cropped bitmap
					// once the crop screen returns.
					imageRotation = imageUtility.getExifRotation(imageUri, imageFileName);
					// launchCrop runs only after the URI, file name, extension and rotation are
					// all set, because the crop result handler reads them.
					launchCrop();
				} catch (Exception e) {
					logError(
							e,
							null,
							false, false);
					// Any failure in the steps above skips the crop and shows the camera error
					// joined to the try-again text.
					Toast.makeText(
							context,
							UiConfigHandler.getInstance().getValueOrDefault(
									getResources()
									.getString(R.string.camera_error))
									+ "\n"
									+ UiConfigHandler.getInstance()
									.getValueOrDefault(
											getResources().getString(
													R.string.another_try)),
													Toast.LENGTH_LONG).show();
				}
			}
		} else if (code == 1) { // Gallery requestCode
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The file name is resolved before imageUri is assigned, so if getImagePath
					// throws, imageUri keeps its earlier value.
					imageFileName = imageUtility.getImagePath(data.getData());
					imageUri = data.getData();
					extensionIndex = imageFileName.lastIndexOf(".") + 1;
					if (customer == null) {
						try {
							customer = customerStore.loadCustomer();
						} catch (Exception e) {
							logError(
									e,
									null,
									false, false);
						}
					}
					customer.setImageExtension(imageFileName.substring(extensionIndex));
					imageRotation = imageUtility.getExifRotation(imageUri, imageFileName);
					launchCrop();
				} catch (Exception e) {
					logError(
							e,
							null,
							false, false);
					Toast.makeText(
							context,
							UiConfigHandler.getInstance().getValueOrDefault(
									getResources().getString(R.string.gallery_error))
									+ "\n"
									+ UiConfigHandler.getInstance()
									.getValueOrDefault(
											getResources().getString(
													R.string.another_try)),
													Toast.LENGTH_LONG).show();
				}
			}
		} else if (code == 2) { // Cancel registration
			if (resultCode == Activity.RESULT_OK) {
				// Only a reply equal to the "yes" resource text cancels the registration, returns
				// to the splash screen and closes this one; any other reply leaves the screen as
				// it is.
				String response = data.getStringExtra("1002"); // Get "Yes" or "No"
				if (response
						.equals(getResources().getString(
								R.string.confirm_dialog_yes_text))) {
					profileSync.cancelRegistration();
					startActivity(new Intent(context, SplashActivity.class));
					finish();
				}
			}
		}

		// Result of the crop screen
		if (code == CropImage.REQUEST_CROP
				&& resultCode == RESULT_OK) {
			// The cropped image is read from cropUri and turned by the rotation stored when it was
			// picked. If the file is missing the method logs and returns, leaving the customer and
			// the avatar unchanged.
			Uri uri = cropUri;
			Bitmap bitmap = null;
			try {
				bitmap = imageUtility.decodeScaled(uri);
				bitmap = imageUtility.applyRotation(bitmap, imageFileName, imageRotation);
				if (!keepTemp) {
					imageUtility.deleteCurrentUri();
				}
			} catch (FileNotFoundException e) {
				logError(
						e,
						null,
						false, false);
				return;
			}
			if (customer == null) {
				try {
					customer = customerStore.loadCustomer();
				} catch (Exception e) {
					logError(
							e,
							null,
							false, false);
				}
			}
			avatarView = (CircleImageView) findViewById(R.id.profile_avatar_btn);
			// The thumbnail is stored locally, shown in the view and then sent through the loader,
			// in that order.
			customer.setThumbnail(bitmap);
			try {
				customerStore.saveCustomer(customer);
			} catch (Exception e) {
				logError(
						e,
						null,
						false, false);
			}
			avatarView.setImageBitmap(bitmap);
			loader.updateProfileImage(customer);
		} else if (code == CropImage.REQUEST_CROP
				&& resultCode == 69) {
			Uri uri = imageUri;
			// Rotation is reset to 0 and the crop restarts from the picked image into cropUri.
			imageRotation = 0;
			imageUtility.deleteCurrentUri();
			CropImage.of(uri, cropUri).start(this);
		} else if (code == CropImage.REQUEST_CROP
				&& resultCode == RESULT_CANCELED) {
			Uri uri = cropUri;
			// A cancelled crop deletes the empty MediaStore entry that launchCrop created as its
			// target.
			imageUtility.deleteUri(uri);
		}
	}

	private void launchCrop() {
		// An empty MediaStore row is inserted to get a URI for the crop output; this URI is kept
		// in cropUri and saved with the instance state.
		cropUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		CropImage.of(imageUri, cropUri).start(this);
	}

	/**
	 * This always returns true. It keeps the action bar's right text and the in-layout Next button
	 * in step with whether nameField has any text.
	 */
	public boolean updateNextButton() {
		boolean success = true;
		if(!nameField.getText().toString().isEmpty()){
			setRightText(
				UiConfigHandler.getInstance().getValueOrDefault(
						getResources().getString(R.string.language_select_page_3)),
						titleBarHeight);
			nextButton.setEnabled(true);
			// View.INVISIBLE below keeps the button's layout space.
			nextButton.setVisibility(View.VISIBLE);
			setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));
		}
		else {
			hideRightTextButton();

			nextButton.setEnabled(false);
			nextButton.setVisibility(View.INVISIBLE);
		}

		return success;

	}

	private void setButtonColor(Button btn, int bgColor) {
		// The button's background must be a GradientDrawable, or this cast throws
		// ClassCastException.
		GradientDrawable shape = (GradientDrawable) btn
				.getBackground();
		shape.setColor(bgColor);
	}
	/**
	 * A blank contMsg (null, "" or " ") logs the exception message. Otherwise isContinued chooses
	 * between contMsg alone and the message plus "(CONT): " and contMsg. An analytics exception
	 * hit carrying isFatal is sent in every case.
	 */
	final void logError(Exception e, String contMsg, boolean isContinued, boolean isFatal) {
		if (contMsg == null || contMsg.equalsIgnoreCase("")
				|| contMsg.equalsIgnoreCase(" ")) {
			// Log the error
			FileLogger.getInstance().log(
					ErrorFormatter.format(Thread.currentThread().getName(), e)
					+ ": " + e.getMessage(), 'e',
					"Weyi-ProfileActivity", true);
		} else {
			if (!isContinued) {
				FileLogger.getInstance().log(
						ErrorFormatter.format(Thread.currentThread().getName(),
								e) + ": " + contMsg, 'e',
								"Weyi-ProfileActivity", true);
			} else {
				FileLogger.getInstance().log(
						ErrorFormatter.format(Thread.currentThread().getName(),
								e)
								+ ": " + e.getMessage() + "\n(CONT): "
								+ contMsg, 'e', "Weyi-ProfileActivity", true);
			}
		}

		// Log exception to analytics
		tracker15.send(
				new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
				.setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
				.setFatal(isFatal).build());

	}
}
