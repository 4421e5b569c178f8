/*
 * Shows a list of interpreter entries taken from the SessionManager singleton. onCreate gets the
 * analytics tracker, installs a crash handler wrapping the current default one, and binds an
 * InterpreterAdapter over those entries to the list view once. On each resume it sends a screen
 * view and loads the UI text table when it is empty. The options menu inflates a gear icon, and a
 * tap on it is consumed without further action.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapters.InterpreterAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.SessionManager;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

public class SelectInterpretorActivity extends BaseToolbarActivity {

    private Context context;

    // Google Analytics Tracking
    private Tracker tracker20;
    private String screenPrefix = "Activity~";
    private String screenName = "SelectInterpretor";

    private AppSettings sessionManager;

    @Override
    protected  void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the tracker object
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The cast requires an AnalyticsApplication; the tracker is shared by the crash handler
        // and the screen views.
        tracker20 = application.getTracker();

        // Set up uncaught exception handler
        Thread.UncaughtExceptionHandler myHandler = new CrashReporter( tracker20,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
        // Each creation wraps whichever handler was the default just before it.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        context = getApplicationContext();

        sessionManager = new AppSettings(context, this);

        // The entries are read once, in onCreate; onResume does not rebuild the adapter.
        InterpreterAdapter adapter = new InterpreterAdapter(this, SessionManager.getInstance().getEntries());
        // findViewById is called right after super.onCreate, so the layout named by getLayoutId
        // has to be in place by then.
        ListView listView = (ListView) findViewById(R.id.select_interpretor_listview);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set screen name for GA
        tracker20.setScreenName(screenPrefix+screenName);
        // A screen-view hit is sent on every resume.
        tracker20.send(new HitBuilders.ScreenViewBuilder().build());

        // Loaded only when the table is empty, from the system language code plus ".json", so "en"
        // gives "en.json".
        if(UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage( sessionManager.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, sessionManager.getSystemLanguageCode()+".json");
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_interpretor;
    }

    /**
     * Inflate the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Add items to the action bar if present
        getMenuInflater().inflate(R.menu.menu_settings_gear_icon, menu);
        // Returning true lets the inflated gear icon be shown.
        return true;
    }

    /**
     * Handle options menu selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The user selected the gear icon
        if (id == R.id.action_settings) {
            // Returning true marks the gear tap as handled, so it never reaches the default
            // handling.
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


}
