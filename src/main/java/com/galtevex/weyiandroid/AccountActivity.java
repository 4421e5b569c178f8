/*
 * Shows the customer's profile and lets the user edit it: photo, name, email, mobile number and
 * language skills. onCreate binds the views and helpers. Each onResume loads the localized strings
 * if needed, fills the profile from stored prefs, requests the client's languages and registers
 * two local-broadcast receivers, which onPause removes. Changing the photo is a chain through
 * onActivityResult: a camera or gallery result stores the source Uri, path, extension and EXIF
 * rotation in fields; launchCrop then crops into a new MediaStore entry; the crop result is
 * decoded, rotated, saved as the thumbnail and sent to the profile manager.
 */
package com.galtevex.weyiandroid;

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
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AccountActivity extends BaseToolbarActivity {
    private Context context;
    private com.galtevex.weyiandroid.settings.AppSettings toolbarHelper;
    /**
     * True only on debug builds; it controls the info logging of the picked image's file name and
     * extension.
     */
    private boolean debugEnabled;
    private CustomerPrefs profileDataManager;
    private SessionInfo profile;
    com.galtevex.weyiandroid.libs.ClientProfileManager contentManager;
    /**
     * EXIF rotation of the picked source image. It is read before cropping, applied to the cropped
     * bitmap, and reset to 0 on a crop error.
     */
    private int exifOrientation;
    private String imagePath;
    private int extensionStart;
    Uri sourceUri;
    /**
     * Output entry created by launchCrop; every crop-result branch reads it to decode, restart or
     * delete the crop.
     */
    private Uri cropOutputUri;
    private Bitmap profileBitmap;
    private int titleBarHeight;

    private TextView photoTitle, nameLabel, emailLabel, mobileLabel, changePasswordText, addLanguageText, languageTitle, proficiencyTitle;
    private TextView nameText, emailText, mobileText;
    CircleImageView profileImage;
    private ListView languageList;
    /**
     * onClearLanguageClick looks up a LanguageEntry in this list by row position, so its order
     * must match the rows shown.
     */
    ArrayList languages;

    private String screenPrefix = "Activity~";
    private String screenName = "Account";
    private com.google.android.gms.analytics.Tracker tracker3;

    /**
     * While false, a successful crop deletes the current temporary image once it has been decoded.
     */
    boolean keepTempFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        tracker3 = application.getTracker();

        //Handler for unhandled exceptions
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the existing default handler only if it is not already a CrashReporter, so
        // reporters are never nested; the old handler is passed on for chaining.
        if (!(previousHandler instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(
                    tracker3, previousHandler, getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        context = getApplicationContext();
        toolbarHelper = new com.galtevex.weyiandroid.settings.AppSettings(context, this);
        // debugEnabled keeps its default false unless this is a debug build.
        if (AppConfig.isDebugBuild(context)) {
            debugEnabled = true;
        }

        profileDataManager = new CustomerPrefs(context);
        contentManager = new com.galtevex.weyiandroid.libs.ClientProfileManager(context, this);
        languages = new ArrayList();

        profileImage = (CircleImageView) findViewById(R.id.account_profile_image);
        nameText = (TextView) findViewById(R.id.account_profile_name);
        emailText = (TextView) findViewById(R.id.account_profile_email);
        mobileText = (TextView) findViewById(R.id.account_profile_mobile);
        photoTitle = (TextView) findViewById(R.id.account_photo_title);
        nameLabel = (TextView) findViewById(R.id.account_namelabel_title);
        emailLabel = (TextView) findViewById(R.id.account_emaillabel_title);
        mobileLabel = (TextView) findViewById(R.id.account_mobilelabel_title);
        changePasswordText = (TextView) findViewById(R.id.account_changepass_title);
        addLanguageText = (TextView) findViewById(R.id.account_add_language_tv);
        languageTitle = (TextView) findViewById(R.id.account_language_title);
        proficiencyTitle = (TextView) findViewById(R.id.account_proficiency_title);


        exifOrientation = 0;

        LinearLayout titlebarTextView = (LinearLayout) findViewById(R.id.titlebar_textview);
        // The cast only works if the title bar's background is a GradientDrawable; setting its
        // color paints the bar gray.
        GradientDrawable gradientDrawable = (GradientDrawable) titlebarTextView.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.gray));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen name for Google Analytics reporting
        tracker3.setScreenName(screenPrefix + screenName);
        // Send a screen view.
        tracker3.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //First step for language checking
        if (UiConfigHandler.getInstance().isJsonEmpty()) {
            // Loads the system language's strings only when none are present, so every label
            // looked up below is read after loading.
            UiConfigHandler.getInstance().setLanguage(toolbarHelper.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, toolbarHelper.getSystemLanguageCode() + ".json");
        }

        setupActionBar();
        populateProfile();
        setupPhotoTouch();

        // Both receivers are registered here and removed together in onPause, giving one
        // registration for each time the screen is visible.
        IntentFilter languageIntentFilter = new IntentFilter();
        languageIntentFilter.addAction("com.galtevex.weyiandroid.customer.retrieveLanguageList");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageListReceiver, languageIntentFilter);

        IntentFilter languageRemovedIntentFilter = new IntentFilter();
        languageRemovedIntentFilter.addAction("com.galtevex.weyiandroid.customer.removedLanguageSkill");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageRemovedReceiver, languageRemovedIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageListReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageRemovedReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupActionBar() {
        // The localized profile_1 title is sized to the action bar height, which is measured again
        // on each resume.
        titleBarHeight = getActionBarHeight();

        setHomeUpIndicator(R.drawable.ic_action_back_small);

        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_1)), titleBarHeight);
        setTitlePadding(0, 100);
    }

    private void populateProfile() {
            // If loading throws, the error is logged and profile keeps its earlier value, which is
            // null on the first resume. In that case the fields below keep their layout text.
            try {
                profile = profileDataManager.loadCustomer();
            } catch (Exception e) {
                logError(e, null, false, false);
            }

            if (profile != null) {
                if (profile.thumbnail != null) {
                    profileImage.setImageBitmap(profile.thumbnail);
                }
                // Name and mobile are written only when non-empty, so the layout's own text stays
                // otherwise; email is written whenever a profile exists.
                if (!profile.name.equalsIgnoreCase("")) {
                    nameText.setText(profile.name);
                }                emailText.setText(profile.email);
                if (!profile.mobile.equalsIgnoreCase("")) {
                    // The number goes through formatPhone only when the region id is 222; in any
                    // other region it is shown as stored.
                    if (toolbarHelper.getRegionId() == 222) {
                        mobileText.setText(formatPhone(profile.mobile));
                    } else {
                        mobileText.setText(profile.mobile);
                    }
                }
            }

        // Requested on every resume, whether or not a profile was loaded.
        contentManager.fetchClientLanguages();

        photoTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_6)));

        nameLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_2)));

        emailLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_7)));

        mobileLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_8)));

        changePasswordText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_9)));

        addLanguageText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_19)));

        languageTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_skills_3)));

        // Cleared instead of getting a localized value like the other titles.
        proficiencyTitle.setText("");
    }

    private void setupPhotoTouch() {
        profileImage.setOnTouchListener(new ProfilePhotoTouchListener(this));
    }

    /**
     * Builds a new adapter on each call. It is the only place languageList is assigned, so
     * onClearLanguageClick needs this to have run first.
     */
    void showLanguages(ArrayList languageItems) {
        com.galtevex.weyiandroid.adapters.AddLanguageAdapter addLanguageAdapter = new com.galtevex.weyiandroid.adapters.AddLanguageAdapter(this, languageItems);

        languageList = (ListView) findViewById(R.id.language_skills_listview);
        languageList.setAdapter(addLanguageAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
            {
                // Consumed without doing anything; all other items go to the superclass.
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }

        }
    }


    /**
     * onActivityResult tells a camera result from a gallery result by these two codes.
     */
    private final int cameraRequestCode = 1, galleryRequestCode = 2;

    public void onProfilePhotoClick(View view) {
        // The order here sets the index the dialog's item listener receives: 0 for
        // content_button_1, 1 for content_button_2.
        CharSequence sources[] =
                new CharSequence[] {
                        UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_1)),
                        UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_2))
                };

        AlertDialog.Builder imageSelectionDialog = new AlertDialog.Builder(this);
        imageSelectionDialog.setTitle(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.profile_3)));
        imageSelectionDialog.setItems(sources, new ImageSourceClickListener(this));
        // A null listener means the negative button only dismisses the dialog.
        imageSelectionDialog.setNegativeButton(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_23)), null);
        imageSelectionDialog.show();

    }

    public boolean isStorageAvailable(boolean requiresWriteMode) {
        String extStorageState = Environment.getExternalStorageState();

        // True when storage is mounted read-write. A read-only mount counts only when write access
        // is not required, so MEDIA_MOUNTED_READ_ONLY with requiresWriteMode true gives false.
        return Environment.MEDIA_MOUNTED.equals(extStorageState)
                || (!requiresWriteMode
                && Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        ImageUtility imageUtil = new ImageUtility(getApplicationContext());

        if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    // For the camera, the photo's Uri comes from the CameraCapture singleton, not
                    // from the returned intent.
                    profileBitmap = null;
                    sourceUri = com.galtevex.weyiandroid.logging.CameraCapture.getInstance().getImageUri();
                    imagePath = imageUtil.getImagePath(sourceUri);
                    // As for the gallery: the upload names its file type by the extension.
                    profile.setImageExtension(imagePath.substring(imagePath.lastIndexOf(".") + 1));
                    // The rotation is read now and kept in a field, because the crop result later
                    // decodes only the cropped image and needs the source's angle.
                    exifOrientation = imageUtil.getExifRotation(sourceUri, imagePath);

                    launchCrop();
                } catch (Exception e) {
                    logError(e, null, false, false);
                    // Any exception from the path lookup through launching the crop is logged and
                    // shown as a toast asking for another try, and no crop starts.
                    Toast.makeText(getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.camera_error))
                            + "\n" + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.another_try)), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    // For the gallery, the picked image's Uri is the returned intent's data.
                    sourceUri = imageReturnedIntent.getData();
                    imagePath = imageUtil.getImagePath(sourceUri);
                    if (debugEnabled) {
                        FileLogger.getInstance().log("Profile Image File Name: " + imagePath, 'i',
                                "Lumora-AccountActivity", false);
                    }
                    // This is one past the last dot, so "pic.png" gives 4 and the extension "png".
                    // A path with no dot gives 0, and the whole path is used as the extension.
                    extensionStart = imagePath.lastIndexOf(".") + 1;
                    profile.setImageExtension(imagePath.substring(extensionStart));
                    if (debugEnabled) {
                        FileLogger.getInstance().log("Profile Image File Name: " + imagePath.substring(extensionStart), 'i',
                                "Lumora-AccountActivity", false);
                    }
                    exifOrientation = imageUtil.getExifRotation(sourceUri, imagePath);

                    launchCrop();
                } catch (Exception e) {
                    logError(e, null, false, false);
                    Toast.makeText(context, UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.gallery_error))
                            + "\n" + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.another_try)), Toast.LENGTH_LONG).show();
                }
            }
        }

        // 6709: crop request; 69: crop error
        if (requestCode == CropImage.REQUEST_CROP && resultCode == RESULT_OK) {
            // This check is separate from the source branches above; each crop branch works on
            // cropOutputUri as set by the last launchCrop.
            Uri mCroppedUri = cropOutputUri;
            // This local bitmap shadows the profileBitmap field, which this branch leaves
            // unchanged.
            Bitmap profileBitmap = null;
            try {
                // If decoding throws FileNotFoundException, nothing is stored, saved or shown.
                profileBitmap = imageUtil.decodeScaled(mCroppedUri);
                // The rotation uses the path and EXIF angle saved from the source step, so it is
                // applied after the cropped image is decoded.
                profileBitmap = imageUtil.applyRotation(profileBitmap, imagePath, exifOrientation);

                if (keepTempFile == false) {
                    imageUtil.deleteCurrentUri();
                }
            } catch (FileNotFoundException e) {
                logError(e, null, false, false);
                return;
            }

            // The thumbnail is set before saving. A failed save is only logged; the image is still
            // shown and still passed to updateProfileImage.
            profile.setThumbnail(profileBitmap);
            try {
                profileDataManager.saveCustomer(profile);
            } catch (Exception e) {
                logError(e, null, false, false);
            }

            profileImage.setImageBitmap(profileBitmap);

            contentManager.updateProfileImage(profile);

        } else if (requestCode == CropImage.REQUEST_CROP && resultCode == 69) {
            Uri mCroppedUri = cropOutputUri;
            // On a crop error the rotation is reset and the current Uri is removed. The crop is
            // then restarted from the source image into the earlier output Uri.
            exifOrientation = 0;

            imageUtil.deleteCurrentUri();

            CropImage.of(sourceUri, mCroppedUri).start(this);
        } else if (requestCode == CropImage.REQUEST_CROP && resultCode == RESULT_CANCELED) {
            Uri mCroppedUri = cropOutputUri;
            // launchCrop inserted an empty MediaStore entry before cropping; deleting it on cancel
            // stops that empty entry from staying behind.
            imageUtil.deleteUri(mCroppedUri);
        }
    }

    private void launchCrop() {
        // Inserting empty ContentValues into external images yields a new Uri for the crop to
        // write to. It is kept in cropOutputUri because the result arrives later in
        // onActivityResult.
        cropOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        CropImage.of(sourceUri, cropOutputUri).start(this);
    }

    public void onNameClick(View view) {
        startActivity(new Intent(this, ResetNameActivity.class));
    }

    public void onChangePasswordClick(View view) {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    public void onAddLanguageClick(View view) {
        Intent intent = new Intent(this, SelectLanguageActivity.class);
        // The extras name this activity as the caller and pass false for SystemLanguage.
        intent.putExtra("CallingActivity", "AccountActivity");
        intent.putExtra("SystemLanguage", false);
        startActivity(intent);
    }

    /**
     * Built once with a reference to this activity, so onResume and onPause register and remove
     * the same objects.
     */
    private BroadcastReceiver languageListReceiver = new LanguageListReceiver(this);
    private BroadcastReceiver languageRemovedReceiver = new LanguageRemovedReceiver(this);

    public void onClearLanguageClick(View view) {
        // The tapped view's parent is the row view the ListView maps to a position, so the clear
        // control must sit directly in the row's root. That position indexes the languages field,
        // not the adapter.
        int position = languageList.getPositionForView((View) view.getParent());
        com.galtevex.weyiandroid.model.LanguageEntry lang = (com.galtevex.weyiandroid.model.LanguageEntry) languages.get(position);

        // Only asks the profile manager to delete by language id; this method does not change the
        // shown list.
        contentManager.deleteLanguage(lang.getLanguageId());
    }

    private String formatPhone(String sourcePhone) {
        // Splits the number into the first three, the next three and the remaining characters, so
        // "5551234567" becomes "(555) 123-4567".
        return "(" + sourcePhone.substring(0, 3) + ") " + sourcePhone.substring(3, 6) + "-" + sourcePhone.substring(6);
    }

    /**
     * The note in el is used only when it is not null, empty or a single space. With singlePart
     * false the note alone follows the formatted exception; with true the exception message,
     * "\n(CONT): " and the note follow. One analytics exception hit is then sent, marked fatal
     * only when stopApp is true.
     */
    private void logError(Exception e, String el, boolean singlePart, boolean stopApp) {
        if (el != null && !el.equalsIgnoreCase("") && !el.equalsIgnoreCase(" ")) {
            if (!singlePart) {
                com.galtevex.weyiandroid.logging.FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + el, 'e', "Lumora-AccountActivity", true);
            } else {
                    com.galtevex.weyiandroid.logging.FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                            + ": " + e.getMessage() + "\n(CONT): " + el, 'e', "Lumora-AccountActivity", true);
            }
        } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage(), 'e', "Lumora-AccountActivity", true);
        }

        tracker3.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                        .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                        .setFatal(stopApp)
                        .build()
        );
    }
}
