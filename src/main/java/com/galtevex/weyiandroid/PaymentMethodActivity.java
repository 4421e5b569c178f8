package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

/**
 * Sends the screen hit and loads the UI config; it does no view setup beyond the layout.
 */
public class PaymentMethodActivity extends BaseToolbarActivity {

    private Context context;
    private AppSettings settings;

    private static final String screenName = "PaymentMethod";
    private static final String screenTagPrefix = "Activity~";
    private Tracker tracker12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Google Analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker is fetched first because the crash handler installed next is built with it.
        // Each onCreate wraps the current default handler again.
        tracker12 = application.getTracker();

        //Set uncaught exception handler with CrashReporter
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker12, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        //Intialize global context
        context = getApplicationContext();
        settings = new AppSettings(context, PaymentMethodActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Send the screen name and a hit
        tracker12.setScreenName(screenTagPrefix + screenName);
        tracker12.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //If UI config JSON is not loaded, load it for the system language
        if(UiConfigHandler.getInstance().isJsonEmpty()){
            UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, settings.getSystemLanguageCode() + ".json");
        }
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

    @Override
    protected int getLayoutId(){
        return R.layout.activity_payment_method;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed without any action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
