/*
 * Abstract base for screens with a custom toolbar. onCreate installs a CrashReporter around
 * whatever default uncaught-exception handler is current at that moment. It then inflates the
 * subclass layout from getLayoutId and looks up the toolbar, the title and the four side buttons.
 * It colours the toolbar by the static user role and installs it as the support action bar.
 * Subclasses then call the protected helpers to show, hide or relabel the side buttons and title,
 * and these helpers work on the views found in onCreate, so they are valid only after it.
 */
package com.galtevex.weyiandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.chat.RoleHolder;
import com.galtevex.weyiandroid.chat.UserType;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    private com.google.android.gms.analytics.Tracker tracker;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Both sizes are passed to setTextSize(float), which reads them as scaled pixels: 16 sp for
     * the side buttons and 18 sp for the title.
     */
    private int leftTextSize = 16;
    private int titleTextSize = 18;
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an AnalyticsApplication; any other
        // Application class throws ClassCastException here.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // Wraps whatever default handler is current, except an earlier CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

        // The layout returned must contain all six ids looked up below, because the helpers call
        // methods on these views without null checks.
        int layoutResid = getLayoutId();
        setContentView(layoutResid);
        toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        leftImageButton = (ImageButton) findViewById(R.id.actionbar_lft_image_btn);
        leftTextButton = (Button) findViewById(R.id.actionbar_lft_text_btn);
        titleView = (TextView) findViewById(R.id.actionbar_center_title);
        rightImageButton = (ImageButton) findViewById(R.id.actionbar_rt_image_btn);
        rightTextButton = (Button) findViewById(R.id.actionbar_rt_text_btn);

        // The role is read once, at creation, so a later change to RoleHolder.role does not
        // recolour an existing screen.
        if (RoleHolder.role == UserType.PROVIDER) {
            toolbar.setBackgroundResource(R.color.provider_tool_bar_blue);
        } else {
            toolbar.setBackgroundResource(R.color.colorPrimary500);
        }
        // On NoClassDefFoundError it records a non-fatal analytics exception and writes a file
        // log. It then opens AlertDialogActivity with the message under the extra key "1001". It
        // does not return, so the remaining onCreate lines still run.
        try {
            setSupportActionBar(toolbar);
        } catch (NoClassDefFoundError e) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(getClass().getName() + ":" + ErrorFormatter.callerInfo() + "Caught Exception: " + e).setFatal(false).build());
            FileLogger.getInstance().log("Error initializing AppCompat Toolbar: " + e.getMessage(), 'e', "Lingo-CustomActionBar", true);
            Intent alert = new Intent(this, AlertDialogActivity.class);
            alert.putExtra("1001", "Android 4.2.2 error initializing\nAppCompat Toolbar\nclosing application.");
            startActivity(alert);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Turns on the up arrow and replaces its drawable with the given resource id.
     */
    protected void setHomeUpIndicator(int resId) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(resId);
    }

    protected void hideHomeUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    protected void hideLeftImageButton() {
        leftImageButton.setVisibility(View.INVISIBLE);
        leftImageButton.setEnabled(false);
    }

    /**
     * The text size comes from leftTextSize (16 sp). Hiding the image button leaves the text
     * button as the only active left control.
     */
    protected void setLeftText(String text, int size) {
        leftTextButton.setVisibility(View.VISIBLE);
        leftTextButton.setText(text);
        leftTextButton.setTextSize(leftTextSize);
        leftTextButton.setEnabled(true);
        hideLeftImageButton();
    }

    /**
     * Both left controls are shown at once. The text gets 90 raw pixels of left padding so it sits
     * beside the image, and the textSize argument gives way to leftTextSize, as in setLeftText.
     */
    protected void setLeftImageAndText(int imageId, String text, int textSize) {
        leftImageButton.setVisibility(View.VISIBLE);
        leftTextButton.setVisibility(View.VISIBLE);
        leftImageButton.setImageResource(imageId);


        leftTextButton.setText(text);
        leftTextButton.setTextSize(leftTextSize);
        leftTextButton.setPadding(90, 0, 0, 0);
        leftTextButton.setGravity(Gravity.CENTER_VERTICAL);
        leftImageButton.setEnabled(true);
        leftTextButton.setEnabled(true);
    }

    /**
     * The title size always comes from titleTextSize (18 sp).
     */
    protected void setTitle2(String text, int size) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
        titleView.setTextSize(titleTextSize);
    }

    /**
     * Padding is in raw pixels, and top and bottom are reset to 0.
     */
    protected void setTitlePadding(int left, int right) {
        titleView.setPadding(left, 0, right, 0);
    }

    /**
     * Called once at the start of onCreate, before any view lookup, so the result must be a layout
     * resource id.
     */
    protected abstract int getLayoutId();

    protected void hideRightImageButton() {
        rightImageButton.setVisibility(View.INVISIBLE);
        rightImageButton.setEnabled(false);
    }

    /**
     * The right text button also uses leftTextSize (16 sp). The right image button is hidden so
     * only the text shows.
     */
    protected void setRightText(String text, int size) {
        rightTextButton.setVisibility(View.VISIBLE);
        rightTextButton.setText(text);
        rightTextButton.setTextSize(leftTextSize);
        rightTextButton.setEnabled(true);
        hideRightImageButton();
    }

    protected void hideRightTextButton() {
        rightTextButton.setVisibility(View.INVISIBLE);
        rightTextButton.setEnabled(false);
    }

    /**
     * Tries three sources in order: the theme's actionBarSize converted to pixels with the display
     * metrics, so 56dp on a 2.0-density screen gives 112; then, when AppConfig.sdkVersion is above
     * 16, the toolbar's minimum height; otherwise a fixed 168 pixels.
     */
    @SuppressLint("NewApi")
    public int getActionBarHeight() {
        int actionBarHeight;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        } else if (AppConfig.sdkVersion > 16) {
            actionBarHeight = toolbar.getMinimumHeight();
        } else {
            actionBarHeight = 168;
        }
        return actionBarHeight;
    }
}
