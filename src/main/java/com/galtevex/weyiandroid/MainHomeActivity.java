/*
 * Home screen that starts and binds the WeyiConnection service, hosts the tabbed home pages, and
 * serves as the listener for request, call, rating and pro task events. A tap on a request button
 * either opens a chat fragment or starts a request; the connection then calls back into this
 * activity. Each callback swaps in the next dialog fragment, roughly request, interpreter match,
 * connecting, connected or text chat, completed call, then rating. Dialog fields,
 * currentInterpreter and callSeconds carry state from one callback to the next. Most handlers
 * dereference connection, currentInterpreter or requestDialog without a null check, so they rely
 * on those being set by earlier steps.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapters.TabPagerAdapter;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.CallState;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.RatingSummary;
import com.galtevex.weyiandroid.libs.StartupManager;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.libs.WeyiConnectionCallback;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;
import com.galtevex.weyiandroid.custom.crop.CropImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**
 * Implements every listener interface its dialogs, fragments and connection report through, so
 * each of them calls back into this single activity instead of into one another.
 */
public class MainHomeActivity extends BaseToolbarActivity implements ConnectingListener, DialogWindowListener, LanguageSelectionListener, BooleanCallback, WeyiConnectionCallback, TaskActionListener, CancelInsuranceListener, ProTaskCategoryListener, ProTaskEstimateListener, ProTaskNamePriceListener, ProficiencyListener, DateTimeListener, ProTaskWindowListener, OnRatingSubmitListener, RequestDialogListener, ServiceDialogListener, SituationDialogListener, OverlayListener, TrialChoiceListener, ReconnectListener, CallDialogListener {
    /**
     * Points at the most recently created instance; onCreate assigns it and getInstance returns
     * it.
     */
    static MainHomeActivity instance;

    private int[] iconIds = {R.drawable.weyi_cloud_unselected, R.drawable.weyi_cloud_unselected, R.drawable.weyi_cloud_unselected};

    private CoordinatorLayout coordinatorLayout;
    /**
     * Created and added as the first page in setupViewPager; the pro fragment beside it becomes a
     * page only when settings report Facebook support.
     */
    LiteHomeFragment liteFragment;
    ProHomeFragment proFragment;
    EnterpriseHomeFragment thirdFragment;
    private PowerManager powerManager;
    /**
     * Acquired in onConnectionReady and released by onConnectionClosed, onCallEnded and onDestroy,
     * each of which first checks isHeld so a second release is skipped.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Copied from settings on each onResume; it picks the settings page opened from the gear item
     * and whether refreshTitle pads the title.
     */
    boolean isTrial;
    /**
     * Created by startCallTimer, which replaces the field on every call.
     */
    public Timer callTimer;

    /**
     * Allowed trial count copied from settings in onResume; showTrialDialog offers a third button
     * only while it is above zero.
     */
    int trialState = 0;

    private final int firstRequestCode = 1;
    private final int secondRequestCode = 2;

    /**
     * Set once in onCreate from the build type; it only gates the verbose pause and destroy log
     * lines.
     */
    private boolean debugMode;

    private int titleBarHeight;
    private Tracker tracker;
    /**
     * Mode of the current service request, set by startServiceRequest, onModeSelected,
     * onVoiceCallSelected, onConfirm and startConnection, and passed to a new request dialog in
     * onCallCancelled.
     */
    private String serviceType;

    /**
     * Each dialog field below remembers the last dialog its show method added, so that method can
     * skip adding a second copy while the remembered one is visible.
     */
    private AlertDialogFragment yesDialogPrimary;
    private AlertDialogFragment yesDialogSecondary;
    private AlertDialogFragment yesDialog;
    private AlertDialogFragment okDialog;
    private AlertDialogFragment okCancelDialog;

    /**
     * Only read here, by the status handlers and dismissAllDialogs, which touch it when visible.
     */
    private ReconnectDialogFragment reconnectDialog;
    DialogWindowFragment dialogWindow;
    /**
     * Created only in onCallCancelled; showInterpreterMatch, onVoiceCallSelected, onConfirm and
     * startConnection call endRequest on it without a null check.
     */
    private RequestDialogFragment requestDialog;
    OptionBeforeConnectingDialog optionDialog;
    private ConnectingDialog connectingDialog;
    /**
     * Built by showCompletedCallDialog, addCallSeconds, onConnectionClosed and onCallEnded; the
     * status handlers refresh or restyle it while it is visible.
     */
    private CallFinishedDialogFragment completedCallDialog;
    /**
     * Created by onModeSelected for call mode and set back to null by addCallSeconds,
     * onConnectionClosed, onCallEnded and resetCallState; a null value is what lets
     * showCompletedCallDialog and showCallDialogIfIdle proceed.
     */
    private CallConnectedDialogFragment connectedDialog;
    private TrialDialogFragment trialDialog;
    AlertFinishDialog alertFinishDialog;
    private VideoCallFragment videoCallDialog;
    private ProTaskCancelInsuranceDialog cancelInsuranceDialog;
    ProTaskWindowFragment proTaskWindow;

    /**
     * Kept in a field so the version check started in onRequestInterpreterClick stays reachable
     * while it runs.
     */
    StartupManager interpreterRequest;
    ChatFragment requestMachineFragment;
    TextChatFragment dptFragment;
    /**
     * Text chat used for a matched interpreter; onModeSelected, startCountdown and
     * onConnectionReady create or reuse it, and onCallEnded stops its countdown.
     */
    TextChatFragment2 callingFragment;
    DptTextListFragment dptProFragment;
    TextChatDialogFragment textChatDialog;
    private boolean callFinished = false;
    WeyiConnection connection;
    Context appContext;
    /**
     * Set by showInterpreterMatch; onVoiceCallSelected, onConfirm and startConnection read its
     * languages map without a null check, so a match must have happened first.
     */
    private Place currentInterpreter;
    /**
     * Set by the language listener callbacks and cleared to 0 with situationId in onCallCancelled.
     */
    private int languageId;
    private int situationId;
    private String situationName;
    /**
     * Accumulated call length in seconds. It is reset by showInterpreterMatch and resetCallState
     * and grown by addCallSeconds and onCallEnded.
     */
    long callSeconds = 0;
    AppSettings settings;

    private View toolbarView;
    /**
     * The same instance is passed to every bindService call and to unbindService in onDestroy;
     * unbinding requires the very object used to bind.
     */
    ServiceConnection connectionServiceConnection = new MainServiceConnection(this);
    /**
     * Joined with screenName to give the screen name sent to Analytics, Activity~MainHome.
     */
    private String trackerPrefix = "Activity~";
    private String screenName = "MainHome";

    public static MainHomeActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_home_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLogger.getInstance().log("Start of onCreate...", 'i', "Weyi-MainHomeActivit", false);
        if (getIntent().getExtras() != null) {
            // A "CALL FINISHED" extra only sets callFinished; any other extras override the enter
            // animation with a fade. An intent without extras does neither.
            if (getIntent().getExtras().containsKey("CALL FINISHED")) {
                callFinished = true;
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        // Published before super.onCreate runs, so getInstance already returns this activity
        // during the base class setup.
        instance = this;
        super.onCreate(savedInstanceState);

        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        // The crash reporter receives the previous default handler, so that handler stays
        // reachable from the new one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

        // The service is both started and bound through the application context. It therefore
        // outlives this activity. It is unbound in onDestroy, and stopped there only when the
        // call state is Finish.
        getApplicationContext().startService(new Intent(this, WeyiConnection.class));
        // The returned flag only tells whether the bind request was accepted; it is logged and not
        // otherwise used.
        boolean connected = getApplicationContext().bindService(new Intent(this, WeyiConnection.class), connectionServiceConnection, Context.BIND_AUTO_CREATE);
        FileLogger.getInstance().log("MyService: " + String.valueOf(connected), 'i', "Weyi-MainHomeActivit", false);

        appContext = getApplicationContext();
        // Must be built before setupViewPager below, which reads isFacebookSupported from it.
        settings = new AppSettings(appContext, this);

        if (AppConfig.isDebugBuild(appContext)) {
            debugMode = true;
        }

        hideHomeUp();

        ViewPager viewPager = findViewById(R.id.main_home_viewpager);
        // With Facebook support the pager holds Lite and Pro pages and the tab bar is linked to
        // it; without support there is a single Lite page and the tab bar is hidden.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.main_home_tabs);

        coordinatorLayout = findViewById(R.id.containerLayout);

        if (settings.isFacebookSupported()) {
            tabLayout.setupWithViewPager(viewPager);

            setupTabViews(tabLayout);
        } else {
            tabLayout.setVisibility(View.GONE);
        }


        // Opens the tutorial on top of this activity whenever settings report it enabled, which
        // includes each time this activity is created.
        if(settings.isTutorialEnabled()) {
            Intent tutorialIntent = new Intent(this, TutorialViewActivity.class);
            startActivity(tutorialIntent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the notification service that the main page left the screen.
        sendBroadcast(new Intent("com.galtevex.weyiandroid.customer.mainPageInBackground"));
        if (connection != null) {
            if (debugMode) {
                FileLogger.getInstance().log("**\n****\n******\n********\nThe home activity has been paused: " + connection.state + "********\n******\n****\n**", 'd', "Weyi-MainHomeActivit", false);
            }
            // The connection's debugMode flag is true while this activity is paused and false
            // after onResume.
            connection.debugMode = true;
        } else {
            if (debugMode) {
                FileLogger.getInstance().log("**\n****\n******\n********\nThe home activity has been paused: weyiconnection.m_status == null ********\n******\n****\n**", 'd', "Weyi-MainHomeActivit", false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //JSON Validation
        if (UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(appContext, settings.getSystemLanguageCode() + ".json");
        }

        refreshTitle();
        sendBroadcast(new Intent("com.galtevex.weyiandroid.customer.mainPageInForeground"));

        //Service Binding
        bindConnectionIfNeeded();
        if (connection != null) {
            connection.debugMode = false;
        }

        //Google Analytics
        FileLogger.getInstance().log("Setting screen name: " + screenName, 'i', "Weyi-MainHomeActivit", false);
        tracker.setScreenName(trackerPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        // Requests the most recent 25 log entries from the file logger.
        FileLogger.getInstance().retrieveLogs(25);

        isTrial = settings.isTrial();
        trialState = settings.getAllowedTrialCount();
    }

    @Override
    public void onDestroy() {
        // The connection's helper and session references are cleared on every destroy, so the
        // service no longer points at objects from this activity. Any other state leaves the
        // service running for the next activity instance.
        super.onDestroy();
        if (debugMode && connection != null) {
            FileLogger.getInstance().log("**\n****\n******\n********\nThe home activity has been destroyed: " + connection.state + "********\n******\n****\n**", 'd', "Weyi-MainHomeActivit", false);
        }
        if (connection != null) {
            connection.requestHelper = null;
            connection.videoSession = null;
            connection.callSession = null;
            connection.dialogHelper = null;
        }
        if (connectionServiceConnection != null) {
            // The service is stopped only when the connection reports the Finish state; in every
            // other state only the binding is removed, and the started service keeps running.
            if (connection != null && connection.state == CallState.Finish) {
                getApplicationContext().stopService(new Intent(this, WeyiConnection.class));
            }
            getApplicationContext().unbindService(connectionServiceConnection);
        }
        // Releases a wake lock still held when the activity ends during a call.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The connection is still null when an earlier bind has not completed or the activity is
        // starting again after onDestroy unbound it.
        if (connection == null) {
            getApplicationContext().bindService(new Intent(this, WeyiConnection.class), connectionServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onBackPressed() {
        // Moving the task back instead of finishing keeps this activity, its bindings and its
        // dialogs alive, so a running call survives the back key.
        moveTaskToBack(true);
    }

    private void refreshTitle() {
        titleBarHeight = getActionBarHeight();
        // The title text comes from the UI config, with the Android string resource as the
        // fallback key, and is laid out against the current action bar height.
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_0)), titleBarHeight);
        if (!isTrial) {
            setTitlePadding(100, 0);
        }
    }

    private void bindConnectionIfNeeded() {
        if (connection == null) {
            getApplicationContext().bindService(new Intent(this, WeyiConnection.class), connectionServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isTrial) {
            getMenuInflater().inflate(R.menu.menu_settings_gear_icon, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_settings_gear_icon, menu);
        }

        // Only logs when the toolbar view is missing; toolbarView is then null.
        if (findViewById(R.id.action_toolbar) == null)
            Log.i("WEYITU", " No setting view Id");

        toolbarView = findViewById(R.id.action_toolbar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Trial users get SettingsTrialPage and others SettingsActivity; returning true marks the
        // gear item as handled so the base class does not see it.
        if (id == R.id.action_settings) {
            if (!isTrial) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SettingsTrialPage.class);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupTabViews(TabLayout tabLayout) {

        // Every tab gets the custom layout with its existing title. tab.select() runs inside the
        // loop, so the last tab handled stays selected; with Lite and Pro tabs that is Pro.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, tabLayout, false);

            TextView tabTextView = relativeLayout.findViewById(R.id.tab_title);
            tabTextView.setText(tab.getText());

            tab.setCustomView(relativeLayout);
            tab.select();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        liteFragment = new LiteHomeFragment();
        // Only the Lite page receives a reference back to this activity.
        liteFragment.homeActivity = this;

        proFragment = new ProHomeFragment();

        thirdFragment = new EnterpriseHomeFragment();

        adapter.addFragment(liteFragment, "Lite");

        // The Pro page is added only here, so the page count is 1 or 2 depending on this setting.
        if (settings.isFacebookSupported()) {
            adapter.addFragment(proFragment, "Pro");
        }

        viewPager.setAdapter(adapter);
    }

    final void showProgress() {
        // Posting through runOnUiThread lets connection callbacks on any thread show the progress
        // dialog.
        runOnUiThread(new ProgressDialogShower(this));
    }

    final void hideProgress() {
        runOnUiThread(new ProgressDialogDismisser(this));
    }

    /**
     * Opens the machine chat fragment when the network is up. A visible fragment is left alone; an
     * existing hidden one is added again only if no longer added; otherwise a new one is built
     * after the connection is initialised.
     */
    public void onRequestMachineClick(View view) {
        if (!settings.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            // Runs before the fragment checks, so the screen keep on flag is applied even when the
            // chat is already visible and nothing else happens.
            runOnUiThread(new KeepScreenOnRunnable3(this));
            if (requestMachineFragment == null || !requestMachineFragment.isVisible()) {

                if (requestMachineFragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    if (!requestMachineFragment.isAdded()) {
                        requestMachineFragment.connection = connection;
                        requestMachineFragment.mainActivity = this;
                        transaction.add(requestMachineFragment, "Text");
                        transaction.commitAllowingStateLoss();
                    }

                } else {
                    // The connection is initialised with this activity as its listener only when
                    // it has no context yet; connection itself must already be non-null here.
                    if (connection.context == null) {
                        connection.init(this, getApplicationContext(), this);
                    }

                    requestMachineFragment = new ChatFragment();
                    requestMachineFragment.connection = connection;
                    requestMachineFragment.mainActivity = this;

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    transaction.add(requestMachineFragment, "Text");
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Same flow as onRequestMachineClick for the DPT chat fragment; a re-added fragment gets the
     * connection and this activity again before the add.
     */
    public void onRequestDPTClick(View view) {
        if (!settings.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            runOnUiThread(new KeepScreenOnRunnable2(this));
            if (dptFragment == null || !dptFragment.isVisible()) {

                if (dptFragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    if (!dptFragment.isAdded()) {
                        dptFragment.connection = connection;
                        dptFragment.activity = this;
                        transaction.add(dptFragment, "Text");
                        transaction.commitAllowingStateLoss();
                    }

                } else {
                    if (connection.context == null) {
                        connection.init(this, getApplicationContext(), this);
                    }

                    dptFragment = new TextChatFragment();
                    dptFragment.connection = connection;
                    dptFragment.activity = this;

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    transaction.add(dptFragment, "Text");
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Starts an interpreter request: call state is reset, progress is shown, and the app version
     * check runs first; PrerequestCallback receives its outcome. Progress stays visible until
     * hideProgress is called.
     */
    public void onRequestInterpreterClick(View view) {
        if (!settings.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Request Interpreter")
                    .setAction("onClick")
                    .setLabel("Initial Request")
                    .setValue(1L)
                    .build());


            // Clears the per call dialog fields and callSeconds so the new request starts with no
            // leftover dialogs tracked.
            resetCallState();
            showProgress();


            interpreterRequest = new StartupManager(getApplicationContext(), this);
            interpreterRequest.callback = new PrerequestCallback(this);
            interpreterRequest.checkAppVersion();
        }
    }

    /**
     * Same flow as the DPT click for the pro list fragment, but an existing fragment is re-added
     * without its connection and activity fields being set again.
     */
    public void onRequestDPTProClick(View view) {
        if (!settings.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            runOnUiThread(new KeepScreenOnDelayedRunnable(this));
            if (dptProFragment == null || !dptProFragment.isVisible()) {

                if (dptProFragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    if (!dptProFragment.isAdded()) {
                        transaction.add(dptProFragment, "Text");
                        transaction.commitAllowingStateLoss();
                    }

                } else {
                    if (connection.context == null) {
                        connection.init(this, getApplicationContext(), this);
                    }

                    dptProFragment = new DptTextListFragment();
                    dptProFragment.connection = connection;
                    dptProFragment.mainActivity = this;

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    transaction.add(dptProFragment, "Text");
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to every visible chat fragment or dialog, not to just one. Request
        // codes 1 and 2 pass only with RESULT_OK; the crop request passes with RESULT_OK, result
        // code 69 or RESULT_CANCELED. Every other combination is dropped.
        if ((requestCode == 1 || requestCode == 2 || requestCode == CropImage.REQUEST_CROP) && resultCode == RESULT_OK) {
            if (callingFragment != null && callingFragment.isVisible()) {
                callingFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (requestMachineFragment != null && requestMachineFragment.isVisible()) {
                requestMachineFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (textChatDialog != null && textChatDialog.isVisible()) {
                textChatDialog.onActivityResult(requestCode, resultCode, data);
            }
            if (dptFragment != null && dptFragment.isVisible()) {
                dptFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == CropImage.REQUEST_CROP && resultCode == 69) {
            if (callingFragment != null && callingFragment.isVisible()) {
                callingFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (requestMachineFragment != null && requestMachineFragment.isVisible()) {
                requestMachineFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (textChatDialog != null && textChatDialog.isVisible()) {
                textChatDialog.onActivityResult(requestCode, resultCode, data);
            }
            if (dptFragment != null && dptFragment.isVisible()) {
                dptFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == CropImage.REQUEST_CROP && resultCode == RESULT_CANCELED) {
            if (callingFragment != null && callingFragment.isVisible()) {
                callingFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (requestMachineFragment != null && requestMachineFragment.isVisible()) {
                requestMachineFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (textChatDialog != null && textChatDialog.isVisible()) {
                textChatDialog.onActivityResult(requestCode, resultCode, data);
            }
            if (dptFragment != null && dptFragment.isVisible()) {
                dptFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A new alert is built when no primary dialog exists or the stored one is not visible; the
     * stored reference is then replaced.
     */
    private void showYesDialogPrimary(String title, String text, ConfirmCallback callback) {
        if (yesDialogPrimary == null || (yesDialogPrimary != null && !yesDialogPrimary.isVisible())) {
            // Button labels and the response flags are parallel arrays of equal length, one entry
            // per button.
            String[] option = {UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};
            boolean[] answer = {false};
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("TEXT", text);
            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            AlertDialogFragment alert = new AlertDialogFragment();
            alert.setArguments(bundle);
            alert.callback = callback;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            yesDialogPrimary = alert;
        }
    }

    public void showOkDialog(String title, String text, ConfirmCallback callback) {
        // Stricter than the other guards: an existing dialog also blocks a new one while it is
        // still added, even when it is not yet visible, which covers the gap between commit and
        // display.
        if (okDialog == null || (okDialog != null && !okDialog.isVisible() && okDialog.isAdded() != true)) {
            String[] option = {UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_ok))};
            boolean[] answer = {false};

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("TEXT", text);
            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            AlertDialogFragment alert = new AlertDialogFragment();
            alert.setArguments(bundle);
            alert.callback = callback;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            okDialog = alert;
        }
    }

    /**
     * Used by onPrimaryAction and onDismiss for the timeout warning shown after finishCall.
     */
    final void showYesDialogSecondary(String title, String text, ConfirmCallback callback) {
        if (yesDialogSecondary == null || (yesDialogSecondary != null && !yesDialogSecondary.isVisible())) {
            String[] option = {UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};
            boolean[] answer = {false};
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("TEXT", text);
            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            AlertDialogFragment alert = new AlertDialogFragment();
            alert.setArguments(bundle);
            alert.callback = callback;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            yesDialogSecondary = alert;
        }
    }

    /**
     * Two buttons, the No label first and the Yes label second, each with a false response flag.
     */
    public void showOkCancelDialog(String title, String text, ConfirmCallback callback) {
        if (okCancelDialog == null || (okCancelDialog != null && !okCancelDialog.isVisible())) {
            String[] option = {UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_no)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};
            boolean[] answer = {false, false};

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("TEXT", text);
            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            AlertDialogFragment alert = new AlertDialogFragment();
            alert.setArguments(bundle);
            alert.callback = callback;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            okCancelDialog = alert;
        }
    }

    /**
     * Shares the okCancelDialog field with the overload above, so a visible dialog from either
     * overload blocks both.
     */
    public void showOkCancelDialog(String title, String text, String buttonLeftText, String buttonRightText, ConfirmCallback callback) {
        if (okCancelDialog == null || (okCancelDialog != null && !okCancelDialog.isVisible())) {
            String[] option = {buttonLeftText, buttonRightText};
            boolean[] answer = {false, false};

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("TEXT", text);
            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            AlertDialogFragment alert = new AlertDialogFragment();
            alert.setArguments(bundle);
            alert.callback = callback;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            okCancelDialog = alert;
        }
    }

    /**
     * With trialState 2 the dialog gets three buttons, the last one to keep trying; with 0 or a
     * negative count it gets only the first two. No text is put in the bundle, only the title.
     */
    final void showTrialDialog(String title, TrialActionListener actionListener) {
        if (trialDialog == null || (trialDialog != null && !trialDialog.isVisible())) {
            String[] option = new String[0];
            boolean[] answer = new boolean[0];

            if (trialState > 0) {
                option = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.init_1)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_12)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.continue_try))};
                answer = new boolean[]{false, false, false};
            } else {
                option = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.init_1)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_12))};
                answer = new boolean[]{false, false};
            }

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            TrialDialogFragment alert = new TrialDialogFragment();
            alert.setArguments(bundle);
            alert.actionListener = actionListener;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Trial Dialog");
            transaction.commitAllowingStateLoss();
            trialDialog = alert;
        }
    }

    /**
     * Its reference also acts as the guard in onSessionExpired, so a visible login warning stops a
     * second expiry from logging out again.
     */
    final void showYesDialog(String title, String text, ConfirmCallback callback) {
        if (yesDialog == null || (yesDialog != null && !yesDialog.isVisible())) {
            String[] option = {UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};
            boolean[] answer = {false};

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", title);
            bundle.putString("TEXT", text);

            bundle.putStringArray("BUTTON TEXT", option);
            bundle.putBooleanArray("BUTTON RESPONSE", answer);

            AlertDialogFragment alert = new AlertDialogFragment();
            alert.setArguments(bundle);
            alert.callback = callback;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Alert Dialog");
            transaction.commitAllowingStateLoss();
            yesDialog = alert;
        }
    }

    private void showCancelInsuranceDialog() {
        if (cancelInsuranceDialog == null || (cancelInsuranceDialog != null && !cancelInsuranceDialog.isVisible())) {

            ProTaskCancelInsuranceDialog alert = new ProTaskCancelInsuranceDialog();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(alert, "Cancel Insurance Dialog");
            transaction.commitAllowingStateLoss();
            cancelInsuranceDialog = alert;
        }
    }

    /**
     * Confirming a language sets situationId to a fixed 999 and starts a Call request at once,
     * without waiting for a situation choice.
     */
    @Override
    public void onLanguageConfirmed(int languageId) {
        situationId = 999;
        this.languageId = languageId;
        startServiceRequest("Call");
    }

    @Override
    public void onLanguageChanged(int languageId) {
        this.languageId = languageId;
    }

    @Override
    public void onSituationSelected(String situationName, int situationId) {
        this.situationId = situationId;
        this.situationName = situationName;
    }

    /**
     * Always sends an empty situation text; the language and situation ids are whatever the
     * listener callbacks last stored.
     */
    public void startServiceRequest(String mode) {
        serviceType = mode;
        connectWithRequest(languageId, situationId, "");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Request Interpreter")
                .setAction("onClick")
                .setLabel("Service Next")
                .setValue(1L)
                .build());
    }

    /**
     * init runs on every request before startRequest and submitHelpRequest, so the connection
     * always points at this activity as its listener and session owner when the help request goes
     * out.
     */
    public void connectWithRequest(int languageId, int situationId, String situationText) {
        connection.init(this, getApplicationContext(), this);
        connection.startRequest();
        connection.submitHelpRequest(languageId, situationId, situationText);
        runOnUiThread(new KeepScreenOnRunnable(this));
    }

    /**
     * Precondition: requestDialog is non-null, since endRequest is called on it. Language keys are
     * copied in the map's iteration order into an array of exactly its size. RATING is interpreter.rating
     * truncated to int, so 4.7 becomes 4. callSeconds restarts at 0 for each match.
     */
    public void showInterpreterMatch(Place interpreter) {
        currentInterpreter = interpreter;
        final String[] languageItems = new String[interpreter.languages.size()];

        int count = 0;
        for (String key : interpreter.languages.keySet()) {
            languageItems[count] = key;
            count++;
        }

        callSeconds = 0;

        Bundle bundle = new Bundle();
        bundle.putString("NAME", interpreter.displayName);
        bundle.putInt("RATING", (int) interpreter.rating);
        bundle.putStringArray("LANGUAGES", languageItems);

        // The request dialog is ended before the option dialog is added; it receives the matched
        // interpreter.
        requestDialog.endRequest(interpreter);

        // A fresh option dialog replaces the reference; an earlier one is not dismissed here and
        // is only closed by dismissAllDialogs.
        optionDialog = new OptionBeforeConnectingDialog();
        optionDialog.setArguments(bundle);
        optionDialog.interpreter = currentInterpreter;
        optionDialog.connection = connection;


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(optionDialog, "optionBeforeConnecting CallDialog");
        transaction.commitAllowingStateLoss();

        // The match event is sent after the commit has been scheduled, whether or not the dialog
        // is shown yet.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Request Interpreter")
                .setAction("Success")
                .setLabel("Interpreter match")
                .setValue(1L)
                .build());
    }

    @Override
    public void onModeSelected(String mode) {
        serviceType = mode;
        // The connecting animation is stopped only when that dialog is visible; the dialog itself
        // stays open.
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.stopConnecting();
        }

        if (serviceType == "Call") {
            // Each call to this branch builds a new connected dialog and overwrites the field; an
            // earlier one still on screen is no longer tracked.
            connectedDialog = new CallConnectedDialogFragment();
            connectedDialog.interpreter = currentInterpreter;
            connectedDialog.mainActivity = this;
            connectedDialog.connection = connection;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(connectedDialog, "Connected Dialog");
            transaction.commitAllowingStateLoss();
        } else {
            // A new text chat fragment gets the connection, this activity and the current
            // interpreter. An existing one is added again only when it is not still added.
            if (callingFragment == null) {
                callingFragment = new TextChatFragment2();
                callingFragment.connection = connection;
                callingFragment.mainActivity = this;
                callingFragment.providerInfo = currentInterpreter;

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                transaction.add(callingFragment, "Text");
                transaction.commitAllowingStateLoss();
            } else if (!callingFragment.isAdded()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                transaction.add(callingFragment, "Text");
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Text chat is dismissed first; the completed dialog is built only while no connected dialog
     * is tracked. With callSeconds 125, minutes is 2 and seconds 5, giving "02:05".
     */
    public void showCompletedCallDialog() {
        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.dismissAllowingStateLoss();
        }

        if (connectedDialog == null) {
            Bundle bundle = new Bundle();
            int minutes = (int) (callSeconds / 60);
            int seconds = (int) (callSeconds % 60);
            String timeText = String.format("%02d:%02d", minutes, seconds);
            bundle.putString("CALL TIME", timeText);
            completedCallDialog = new CallFinishedDialogFragment();
            completedCallDialog.setArguments(bundle);
            // Marked as a failed connection that allows reconnecting.
            completedCallDialog.connectionFailed = true;
            completedCallDialog.reconnectEnabled = true;
            completedCallDialog.interpreterInfo = currentInterpreter;
            completedCallDialog.connection = connection;

            FragmentManager fmcompleted = getSupportFragmentManager();
            FragmentTransaction transactioncompleted = fmcompleted.beginTransaction();
            transactioncompleted.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transactioncompleted.add(completedCallDialog, "Completed CallDialog");
            transactioncompleted.commitAllowingStateLoss();

            if (connectingDialog != null) {
                connectingDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * When no connected dialog is tracked, startConnection restarts the choice between call modes
     * for the current interpreter.
     */
    public void showCallDialogIfIdle() {
        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.dismissAllowingStateLoss();
        }

        if (connectedDialog == null) {
            startConnection("Call");
        }
    }

    @Override
    public void onShow() {
        // The option dialog is built without an arguments bundle, so it gets no NAME, RATING or
        // LANGUAGES entries, only the interpreter and connection fields.
        optionDialog = new OptionBeforeConnectingDialog();
        optionDialog.interpreter = currentInterpreter;
        optionDialog.connection = connection;


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(optionDialog, "optionBeforeConnecting CallDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts a voice call with the current interpreter: the request dialog is ended, any visible
     * connecting dialog is replaced by a new one, and the connection is told to start.
     */
    @Override
    public void onVoiceCallSelected() {
        serviceType = "Call";
        Place info = currentInterpreter;
        // Languages are copied the same way as in showInterpreterMatch, in the map's iteration
        // order into an array of its exact size.
        final String[] languageItems = new String[info.languages.size()];

        int count = 0;
        for (String key : info.languages.keySet()) {
            languageItems[count] = key;
            count++;
        }

        Bundle bundle = new Bundle();
        bundle.putString("NAME", info.displayName);
        bundle.putInt("RATING", (int) info.rating);
        bundle.putStringArray("LANGUAGES", languageItems);
        requestDialog.endRequest(info);

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismissAllowingStateLoss();
        }

        connectingDialog = new ConnectingDialog();
        connectingDialog.setArguments(bundle);
        connectingDialog.setProvider(info);
        connectingDialog.callMode = serviceType;


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(connectingDialog, "Connecting Dialog");
        transaction.commitAllowingStateLoss();

        // callMode was just set from serviceType, which is "Call" here, so startVoiceCall is the
        // branch taken.
        if (connectingDialog.callMode == "Call") {
            connection.startVoiceCall();
        } else if (connectingDialog.callMode == "Video") {
            connection.startCall();
        }
    }


    /**
     * Same steps as onVoiceCallSelected but with serviceType "Video", so the connection's
     * startCall runs instead of startVoiceCall.
     */
    @Override
    public void onConfirm() {
        serviceType = "Video";
        Place info = currentInterpreter;
        final String[] languageItems = new String[info.languages.size()];

        int count = 0;
        for (String key : info.languages.keySet()) {
            languageItems[count] = key;
            count++;
        }

        Bundle bundle = new Bundle();
        bundle.putString("NAME", info.displayName);
        bundle.putInt("RATING", (int) info.rating);
        bundle.putStringArray("LANGUAGES", languageItems);
        requestDialog.endRequest(info);

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismissAllowingStateLoss();
        }

        connectingDialog = new ConnectingDialog();
        connectingDialog.setArguments(bundle);
        connectingDialog.setProvider(info);
        connectingDialog.callMode = serviceType;


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(connectingDialog, "Connecting Dialog");
        transaction.commitAllowingStateLoss();

        if (connectingDialog.callMode == "Call") {
            connection.startVoiceCall();
        } else if (connectingDialog.callMode == "Video") {
            connection.startCall();
        }
    }


    /**
     * The cancel is only confirmed here; DismissLoaderCallback handles the answer.
     */
    @Override
    public void onCancelCallRequested() {
        showOkCancelDialog(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_cancel)),
                new DismissLoaderCallback(this));
    }

    /**
     * finishCall runs before the timeout warning. Progress stays shown until onConnectionResult or
     * onConnectionFinished hides it. This differs from onDismiss only in the callback
     * class.
     */
    @Override
    public void onPrimaryAction() {
        showProgress();
        connection.finishCall();
        showYesDialogSecondary(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.timeoutwarningbodyinservice)),
                new HideErrorCallback(this));
    }

    @Override
    public void onDismiss() {
        showProgress();
        connection.finishCall();
        showYesDialogSecondary(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.timeoutwarningbodyinservice)),
                new HideErrorCallbackB(this));
    }

    /**
     * Stores the mode, ends the request dialog and shows the option dialog with the interpreter's
     * name, truncated rating and languages; it does not contact the connection.
     */
    @Override
    public void startConnection(String mode) {
        Place info = currentInterpreter;
        final String[] languageItems = new String[info.languages.size()];

        int count = 0;
        for (String key : info.languages.keySet()) {
            languageItems[count] = key;
            count++;
        }

        Bundle bundle = new Bundle();
        bundle.putString("NAME", info.displayName);
        bundle.putInt("RATING", (int) info.rating);
        bundle.putStringArray("LANGUAGES", languageItems);

        serviceType = mode;

        requestDialog.endRequest(info);

        optionDialog = new OptionBeforeConnectingDialog();
        optionDialog.setArguments(bundle);
        optionDialog.interpreter = currentInterpreter;
        optionDialog.connection = connection;


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(optionDialog, "optionBeforeConnecting CallDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void closeDialog() {
        // Only asks for confirmation with the warning_8 text; ReloadContentCallback acts on the
        // answer.
        showOkCancelDialog(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_8)),
                new ReloadContentCallback(this));
    }

    /**
     * Unlike onPrimaryAction and onDismiss, the call is finished at once with no follow up
     * warning; progress stays until a finish callback hides it.
     */
    @Override
    public void onConnectingClosed() {
        Log.i("WEYICONNECTION", "before");
        showProgress();
        connection.finishCall();
    }


    @Override
    public void onRetry() {
        // Each of these confirmations shows the same cancel text, but the answer goes to a
        // different callback class, so what happens after a Yes depends on which handler opened
        // it.
        showOkCancelDialog(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_cancel)),
                new ReloadContentCallbackC(this));
    }

    @Override
    public void onRequestCancelled() {
        showOkCancelDialog(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_cancel)),
                new ReloadContentCallbackD(this));
    }

    @Override
    public void onSecondaryAction() {
        showOkCancelDialog(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_cancel)),
                new ReloadContentCallbackB(this));
    }

    /**
     * A new text chat fragment is built, wired to the connection and interpreter, added and then
     * given the countdown start value; an existing one is added again only if no longer added
     * before its countdown restarts.
     */
    public void startCountdown(long initialSeconds) {
        if (callingFragment == null) {
            callingFragment = new TextChatFragment2();
            callingFragment.connection = connection;
            callingFragment.mainActivity = this;
            callingFragment.providerInfo = currentInterpreter;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            transaction.add(callingFragment, "Text");
            transaction.commitAllowingStateLoss();
            callingFragment.startCountdown(initialSeconds);
        } else {
            if (!callingFragment.isAdded()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                transaction.add(callingFragment, "Text");
                transaction.commitAllowingStateLoss();
            }
            callingFragment.startCountdown(initialSeconds);
        }
    }

    @Override
    public void onHide() {
        showOkCancelDialog(
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_8)),
                new ReloadContentCallbackE(this));
    }


    @Override
    public void onResult(boolean refresh) {
    }

    @Override
    public void onResponse(boolean refresh) {

    }

    /**
     * Opens the language picker marked as called from the home screen and as choosing the system
     * language.
     */
    public void onCurrentLanguageClick(View view) {
        Intent intent = new Intent(this, SelectLanguageActivity.class);
        intent.putExtra("CallingActivity", "HomeActivity");
        intent.putExtra("SystemLanguage", true);
        startActivity(intent);
    }

    @Override
    public void onWaitingMessage(String text) {
        // Null or empty text is ignored, and so is text that arrives while the request dialog is
        // missing, detached or hidden.
        if (text != null && text.length() > 0 && requestDialog != null && requestDialog.isAdded() && requestDialog.isVisible()) {
            requestDialog.setRequestText(text);
        }
    }

    @Override
    public void onNoProviders() {
    }

    /**
     * The request dialog is rebuilt after a cancel. languageId and situationId are zeroed before
     * the bundle is filled, so LANGUAGE and SITUATION are always 0, while SERVICE TYPE keeps the
     * last mode.
     */
    @Override
    public void onCallCancelled() {
        if (dialogWindow != null) {
            dialogWindow.dismissAllowingStateLoss();
        }

        languageId = 0;
        situationId = 0;


        Bundle bundle = new Bundle();
        bundle.putString("SERVICE TYPE", serviceType);
        bundle.putInt("LANGUAGE", languageId);
        bundle.putInt("SITUATION", situationId);


        // The only place a request dialog is created; the handlers that call endRequest rely on
        // this having run earlier.
        requestDialog = new RequestDialogFragment();
        requestDialog.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(requestDialog, "Request Dialog");
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onProvidersUpdated(ArrayList<Place> places) {
        // Always confirms the first place in the list; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        connection.confirmProvider(places.get(0));
    }

    @Override
    public void onAcceptFailed() {
        connection.cancelRequest();
    }

    /**
     * Shows the match first, then closes a visible confirmation such as a pending cancel prompt,
     * since that request has now been answered.
     */
    @Override
    public void onProviderSelected(Place provider) {
        showInterpreterMatch(provider);
        if (okCancelDialog != null && okCancelDialog.isVisible()) {
            okCancelDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onProviderAccepted(WeyiConnection sender, Place provider) {
        FileLogger.getInstance().log("WEYIConnection: Calling To Provider", 'i', "Weyi-HomeActivity...", false);
        if (connectingDialog != null) {
            // Only stops the connecting animation; the connecting dialog stays open until a later
            // callback dismisses it.
            connectingDialog.stopConnecting();
        }
    }

    /**
     * A new wake lock object is created on every call; one still held from an earlier call is
     * released first. It is acquired without a timeout. It stays held until onConnectionClosed,
     * onCallEnded or onDestroy releases it.
     */
    @Override
    public void onConnectionReady(WeyiConnection sender) {
        // Keep the device awake during the call
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // A text chat fragment that already exists restarts its countdown from 0 when the
        // connection becomes ready.
        if (callingFragment != null) {
            callingFragment.startCountdown(0);
        }

        // Opens the connected dialog for call mode through the same path a user choice takes.
        onModeSelected("Call");
    }


    /**
     * Starts the connection's hangup poll, adds the given seconds and shows a completed dialog
     * with reconnect off, unless one is already visible. With callSeconds 50 and seconds 75 the
     * total is 125, shown as "02:05". connectedDialog is cleared in both cases.
     */
    public void addCallSeconds(long seconds) {
        connection.startHangupPoll();

        Bundle bundle = new Bundle();
        callSeconds = callSeconds + seconds;
        int minutes = (int) (callSeconds / 60);
        int secs = (int) (callSeconds % 60);
        String timeText = String.format("%02d:%02d", minutes, secs);
        bundle.putString("CALL TIME", timeText);
        if(completedCallDialog == null || !completedCallDialog.isVisible()) {
            completedCallDialog = new CallFinishedDialogFragment();
            completedCallDialog.setArguments(bundle);
            completedCallDialog.interpreterInfo = currentInterpreter;
            completedCallDialog.connectionFailed = true;
            completedCallDialog.reconnectEnabled = false;
            completedCallDialog.connection = connection;
            FragmentManager fmcompleted = getSupportFragmentManager();
            FragmentTransaction transactioncompleted = fmcompleted.beginTransaction();
            transactioncompleted.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transactioncompleted.add(completedCallDialog, "Completed Call Dialog");
            transactioncompleted.commitAllowingStateLoss();

            if (connectingDialog != null) {
                connectingDialog.dismissAllowingStateLoss();
            }
        }

        connectedDialog = null;
    }

    @Override
    public void onConnectionClosed(WeyiConnection sender) {

        // The whole body is wrapped so an exception here is printed and not thrown back into the
        // connection that called it.
        try {
            if (connectingDialog != null && connectingDialog.isVisible()) {
                connectingDialog.stopConnecting();
            }

            //Close Video Call
            if (videoCallDialog != null && videoCallDialog.isVisible()) {
                videoCallDialog.dismissAllowingStateLoss();
            }

            //Power Management
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            Bundle bundle = new Bundle();
            int minutes = (int) (callSeconds / 60);
            int seconds = (int) (callSeconds % 60);
            String timeText = String.format("%02d:%02d", minutes, seconds);
            bundle.putString("CALL TIME", timeText);
            // A visible completed dialog is only refreshed; the time in the new bundle is used
            // only when a fresh dialog is built.
            if(completedCallDialog != null && completedCallDialog.isVisible()) {
                completedCallDialog.refreshView();
            } else {

                completedCallDialog = new CallFinishedDialogFragment();
                completedCallDialog.setArguments(bundle);
                completedCallDialog.interpreterInfo = currentInterpreter;
                // The only builder that marks the completed dialog as not failed; callSeconds is
                // not increased here.
                completedCallDialog.connectionFailed = false;
                completedCallDialog.reconnectEnabled = true;
                completedCallDialog.connection = connection;
                FragmentManager fmcompleted = getSupportFragmentManager();
                FragmentTransaction transactioncompleted = fmcompleted.beginTransaction();
                transactioncompleted.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transactioncompleted.add(completedCallDialog, "Completed Call Dialog");
                transactioncompleted.commitAllowingStateLoss();

                if (connectingDialog != null) {
                    connectingDialog.dismissAllowingStateLoss();
                }
            }
            connectedDialog = null;
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * This closes the call UI. The countdown is stopped before the text chat is
     * dismissed. Extra seconds are read from the connected dialog only while it is visible. They
     * are added to callSeconds only when a new completed dialog is built. If a completed dialog is
     * already visible it is just refreshed, and those seconds are not counted.
     */
    @Override
    public void onCallEnded(WeyiConnection sender) {
        if (callingFragment != null) {
            callingFragment.stopCountdown();
        }

        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.dismissAllowingStateLoss();
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Stays 0 unless the connected dialog is visible, in which case ending its call supplies
        // the extra duration.
        long additionalCallSeconds = 0;

        if (connectedDialog != null && connectedDialog.isVisible()) {
            additionalCallSeconds = connectedDialog.endCallAndGetDuration();
        }

        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.refreshView();
        } else {
            Bundle bundle = new Bundle();
            // With callSeconds 60 and 45 extra seconds the total becomes 105, shown as "01:45".
            callSeconds = callSeconds + additionalCallSeconds;
            int minutes = (int) (callSeconds / 60);
            int seconds = (int) (callSeconds % 60);
            String timeText = String.format("%02d:%02d", minutes, seconds);
            bundle.putString("CALL TIME", timeText);

            completedCallDialog = new CallFinishedDialogFragment();
            completedCallDialog.setArguments(bundle);
            completedCallDialog.connectionFailed = true;
            completedCallDialog.reconnectEnabled = true;
            completedCallDialog.interpreterInfo = currentInterpreter;
            completedCallDialog.connection = connection;
            FragmentManager fmcompleted = getSupportFragmentManager();
            FragmentTransaction transactioncompleted = fmcompleted.beginTransaction();
            transactioncompleted.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transactioncompleted.add(completedCallDialog, "Completed Call Dialog");
            transactioncompleted.commitAllowingStateLoss();

            if (connectingDialog != null) {
                connectingDialog.dismissAllowingStateLoss();
            }
        }
        connectedDialog = null;
    }

    /**
     * Ends the finish step started by finishCall: progress is hidden and the screen flag adjusted.
     * Without finishAll a rating dialog is shown when the connection has listeners; with finishAll
     * a warning is shown. dismissAllDialogs runs at the end in every case.
     */
    @Override
    public void onConnectionResult(WeyiConnection sender, boolean finishAll) {

        FileLogger.getInstance().log("WEYIConnection: finishAllCalled", 'i', "Weyi-HomeActivity...", false);
        hideProgress();
        runOnUiThread(new KeepScreenOnAlternateRunnable(this));
        if (finishAll != true) {
            FileLogger.getInstance().log("WEYIConnection: BEFORE", 'i', "Weyi-HomeActivity...", false);
            if (connection.listeners != null && !connection.listeners.isEmpty()) {
                FileLogger.getInstance().log("WEYIConnection: option2", 'i', "Weyi-HomeActivity...", false);
                // The rating dialog is a local and is not one of the fields dismissAllDialogs
                // closes, so it stays on screen after the final dismiss below.
                RatingDialogFragment ratingDialog = new RatingDialogFragment();
                ratingDialog.items = connection.listeners;

                FragmentManager fmcompleted = getSupportFragmentManager();
                FragmentTransaction transactioncompleted = fmcompleted.beginTransaction();
                transactioncompleted.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transactioncompleted.add(ratingDialog, "Rating Dialog");
                transactioncompleted.commitAllowingStateLoss();
                FileLogger.getInstance().log("WEYIConnection: option2 AFTER", 'i', "Weyi-HomeActivity...", false);
            } else {
                FileLogger.getInstance().log("WEYIConnection: option1", 'i', "Weyi-HomeActivity...", false);
                // In this branch dismissAllDialogs runs twice; the second run finds the cleared
                // fields null and does nothing more.
                dismissAllDialogs();
            }
            FileLogger.getInstance().log("WEYIConnection: AFTER", 'i', "Weyi-HomeActivity...", false);
        } else {
            // yesDialogPrimary is not among the dialogs dismissAllDialogs closes, so this warning
            // survives the dismiss that follows.
            showYesDialogPrimary(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.cancel_warning_body)), new EmptyDialogCallbackE(this));
        }
        dismissAllDialogs();
    }


    /**
     * Same finish handling as onConnectionResult without the rating step: without finishAll the
     * call dialogs are simply dismissed, with finishAll the primary warning is shown and then the
     * call dialogs are dismissed beneath it.
     */
    @Override
    public void onConnectionFinished(WeyiConnection sender, boolean finishAll) {
        hideProgress();
        runOnUiThread(new ClearKeepScreenRunnable(this));
        if (finishAll != true) {
            dismissAllDialogs();
        } else {
            showYesDialogPrimary(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.cancel_warning_body)), new EmptyDialogCallbackF(this));
            dismissAllDialogs();
        }

    }

    /**
     * A failed ping shows the internet issue on every call dialog that is currently visible;
     * hidden ones miss it.
     */
    @Override
    public void onError(String message) {
        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.showInternetIssueButton();
        }

        if (requestDialog != null && requestDialog.isVisible()) {
            requestDialog.showInternetIssueButton();
        }

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.showInternetIssue();
        }

        if (callingFragment != null && callingFragment.isVisible()) {
            // For the text chat fragment, the first panel is what signals the problem.
            callingFragment.showFirstPanel();
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.showInternetIssue();
        }
    }

    /**
     * Shows the provider problem on the completed dialog and clears the internet issue shown on
     * the other visible dialogs; hidden dialogs are not updated.
     */
    @Override
    public void onListenerOffline() {
        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.showProviderIssue();
        }

        if (requestDialog != null && requestDialog.isVisible()) {
            requestDialog.hideInternetIssueButton();
        }

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.hideInternetIssue();
        }

        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.hideFirstPanel();
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.hideInternetIssue();
        }
    }

    /**
     * Moves each visible dialog to its retry or provider status state; the text chat fragment
     * switches to its second panel.
     */
    @Override
    public void onListenerOnline() {
        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.showRetryState();
        }

        if (requestDialog != null && requestDialog.isVisible()) {
            requestDialog.showStatusButton();
        }

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.showProviderStatus();
        }

        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.showSecondPanel();
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.showProviderStatus();
        }
    }

    /**
     * Hides the status elements that onListenerOnline showed and moves the completed dialog to its
     * timeout state.
     */
    @Override
    public void onCallConnected() {
        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.showTimeoutState();
        }

        if (requestDialog != null && requestDialog.isVisible()) {
            requestDialog.hideStatusButton();
        }

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.hideProviderStatus();
        }

        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.hideSecondPanel();
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.hideProviderStatus();
        }
    }


    @Override
    public void onSessionExpired() {
        // The yesDialog guard makes repeated expiry events while the login warning is visible do
        // nothing.
        if (yesDialog == null || (yesDialog != null && !yesDialog.isVisible())) {
            // Order: the pending request is cancelled, the account is logged out, a visible
            // request dialog is ended and dropped, and only then the warning with the splash
            // redirect listener is shown.
            connection.cancelRequest();
            AccountManager account = new AccountManager(getApplicationContext(), this);
            account.logout();
            if (requestDialog != null && requestDialog.isVisible()) {
                requestDialog.endRequest(null);
                requestDialog = null;
            }
            showYesDialog(
                    UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.login_warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.login_warning)),
                    new SplashRedirectListener(this));


        }
    }

    @Override
    public void onProviderRejected(Place interpreter) {
        // Opens the video call dialog for the current interpreter and registers it as the
        // connection's local renderer before it is added.
        videoCallDialog = new VideoCallFragment();
        videoCallDialog.connection = connection;
        videoCallDialog.mainActivity = this;
        videoCallDialog.interpreterInfo = currentInterpreter;
        connection.localRenderer = videoCallDialog;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(videoCallDialog, "Video Dialog");
        transaction.commitAllowingStateLoss();

        // The connecting animation is stopped only if visible, but the dialog is dismissed
        // whenever the reference exists.
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.stopConnecting();
        }

        if (connectingDialog != null) {
            connectingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void submitRatings(ArrayList answers) {
        // Answers go to RatingSummary, and WebDialogListener receives the result together with
        // that same summary object.
        RatingSummary rating = new RatingSummary(appContext, this);
        rating.submitAnswers(answers, new WebDialogListener(this, rating));
    }

    /**
     * Only forgets the call dialogs and zeroes callSeconds; nothing is dismissed, so any of these
     * still on screen stays there untracked.
     */
    private void resetCallState() {
        callingFragment = null;
        connectedDialog = null;
        callSeconds = 0;
        connectingDialog = null;
        completedCallDialog = null;
    }

    /**
     * The first six fields are dismissed and cleared only while visible, so a hidden one keeps its
     * reference; the last four are dismissed and cleared whenever non-null. The yes, ok, trial and
     * text chat dialogs are never touched here.
     */
    final void dismissAllDialogs() {
        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.dismissAllowingStateLoss();
            completedCallDialog = null;
        }

        if (requestDialog != null && requestDialog.isVisible()) {
            requestDialog.dismissAllowingStateLoss();
            requestDialog = null;
        }

        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismissAllowingStateLoss();
            connectingDialog = null;
        }

        if (callingFragment != null && callingFragment.isVisible()) {
            callingFragment.dismissAllowingStateLoss();
            callingFragment = null;
        }

        if (connectedDialog != null && connectedDialog.isVisible()) {
            connectedDialog.dismissAllowingStateLoss();
            connectedDialog = null;
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.dismissAllowingStateLoss();
            reconnectDialog = null;
        }

        if (alertFinishDialog != null ) {
            alertFinishDialog.dismissAllowingStateLoss();
            alertFinishDialog = null;
        }

        if(optionDialog != null) {
            optionDialog.dismissAllowingStateLoss();
            optionDialog = null;
        }

        if(videoCallDialog != null) {
            videoCallDialog.dismissAllowingStateLoss();
            videoCallDialog = null;
        }

        if(okCancelDialog != null) {
            okCancelDialog.dismissAllowingStateLoss();
            okCancelDialog = null;
        }
    }

    public void startCallTimer() {
        callTimer = new Timer();
        DialogVisibilityMonitor monitor = new DialogVisibilityMonitor(this);
        // java.util.Timer runs the monitor on its own background thread, first after 10000 ms and
        // then every 7000 ms, at 10, 17 and 24 seconds. Each call makes a new Timer and stores it
        // in callTimer.
        callTimer.scheduleAtFixedRate(monitor, 10000, 7000);
    }

    public void showDisconnectAlert() {
        Intent alertIntent = new Intent(appContext, AlertDialogActivity.class);
        // The message is two localized strings joined by a newline; it is passed with two boolean
        // extras to a separate alert activity.
        alertIntent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.first_disconnect_3)) + "\n" + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.first_disconnect_4)));
        alertIntent.putExtra("1013", true);
        alertIntent.putExtra("1014", true);
        startActivity(alertIntent);
    }

    final void logError(Exception e, String message, boolean isMessageImportant, boolean reportToAnalytics) {
        // A null, empty or single space message logs only the exception's own message. Otherwise
        // an unimportant message replaces it, and an important one is appended on a "(CONT):" line
        // after it. e must be non-null in every case.
        if (message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-MainHomeActivit", true);
        } else {
            if (!isMessageImportant) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + message, 'e', "Weyi-MainHomeActivit", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message, 'e', "Weyi-MainHomeActivit", true);
            }
        }

        // The exception is always sent to Analytics; reportToAnalytics only decides whether it is
        // marked fatal.
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(reportToAnalytics)
                .build());
    }

    @Override
    public void onCategorySelected(int category) {
        // The wizard handlers ignore their arguments and only move proTaskWindow to the next page,
        // or close it on cancel.
        proTaskWindow.goToPageOne();
    }

    @Override
    public void onProficiencyChanged(int progress) {
        proTaskWindow.goToPageTwo();
    }

    @Override
    public void onDateTimeSelected(Calendar date) {
        proTaskWindow.goToPageThree();
    }

    @Override
    public void onCancel() {
        proTaskWindow.closeWindow();
    }

    /**
     * Both the estimate and the price paths close the wizard, which shows the cancel insurance
     * dialog itself (showing it here too stacked a second copy). proTaskWindow must be non-null
     * for all of these handlers.
     */
    @Override
    public void onEstimateSelected(int estimate) {
        proTaskWindow.showCancellationInsurance();
    }

    @Override
    public void onOwnNameSelected() {
        proTaskWindow.goToPageFour();
    }

    @Override
    public void onPricePosted(int price) {
        proTaskWindow.closeAndShowCancellationInsurance();
    }

    @Override
    public void onCancelInsuranceConfirmed(boolean continueForward) {
    }
}
