/*
 * Displays the image named by the "Uri" launch extra in a CropView. It wires the rotate, save and
 * crop buttons and the toolbar's left button to listener objects that receive this activity. All
 * view setup happens in onResume after the UI text configuration is loaded, so it repeats each
 * time the screen comes back. returnCroppedImage ends the screen with RESULT_OK and an intent that
 * carries no extras, and Back is ignored.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.custom.crop.CropView;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * Shows an image in a CropView with rotate, save and crop buttons.
 * 
 */
public class CropImageActivityAlternate extends BaseToolbarActivity {

	private Context context;
	private AppSettings activityHelper;

	private ImageButton rotateButton;
	private ImageButton saveButton;
	private ImageButton cropButton;

	private int titleBarHeight;

	private Uri imageUri;

	private CropView cropView;

	// Screen tracking
	private com.google.android.gms.analytics.Tracker tracker6;
	private String screenPrefix = "Activity~";
	private String screenName = "CropImage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker6 = application.getTracker();

		// Chains onto the current default handler; an earlier CrashReporter is not wrapped again.
		Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker6,
				Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());

		// Make it the default exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		context = this.getApplicationContext();
		activityHelper = new AppSettings(context, this);
	}

	/**
	 * Supplies this screen's layout to BaseToolbarActivity.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_crop_image;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Screen tracking
		tracker6.setScreenName(screenPrefix + screenName);
	    tracker6.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		if (UiConfigHandler.getInstance().isJsonEmpty()) {
			UiConfigHandler.getInstance().setLanguage(activityHelper.getSystemLanguageCode());
			UiConfigHandler.getInstance().loadAndWait(context,
					activityHelper.getSystemLanguageCode() + ".json");
		}

		// initCropState reads the action bar height and adjusts the title before the views are
		// bound.
		initCropState();
		bindViews();
		setupActionBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back is swallowed without calling super.
	 */
	@Override
	public void onBackPressed() {

	}

	private void initCropState() {
		titleBarHeight = getActionBarHeight();

		hideHomeUp();
		setTitlePadding(0, 100);
	}

	private void bindViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With no extras, imageUri keeps its previous value, null on the first resume, and the
			// CropView receives that value.
			imageUri = Uri.parse(extras.getString("Uri"));
		}

		cropView = (CropView) findViewById(R.id.cropimage_cropview);
		cropView.setImageURI(imageUri);

		rotateButton = (ImageButton) findViewById(R.id.cropimage_rotate_btn);
		// Each resume attaches fresh listener instances, replacing the previous ones.
		rotateButton.setOnClickListener(new CropActionClickListener(this));

		saveButton = (ImageButton) findViewById(R.id.cropimage_save_btn);
		saveButton.setOnClickListener(new CropSecondActionClickListener(this));

		cropButton = (ImageButton) findViewById(R.id.cropimage_crop_btn);
		cropButton.setOnClickListener(new CropThirdActionClickListener(this));

	}

	private void setupActionBar() {
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(
				new CropCancelClickListener(this));
	}

	final void onCropReady() {

	}

	final void onCropDone() {

	}

	final void returnCroppedImage() {
		Intent i = new Intent();

		// The result intent has no data or extras, so the caller gets only RESULT_OK.
		setResult(RESULT_OK, i);
		finish();
	}
}
