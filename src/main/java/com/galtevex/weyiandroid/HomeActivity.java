/*
 * Drives the home screen: it starts and binds the WeyiConnection service, localizes the screen's
 * texts, and moves each interpreter request through a chain of dialog fragments driven by the
 * connection's callbacks. onLanguageConfirmed leads through requestService and connectService to
 * submitHelpRequest. A matched provider is stored in selectedProvider and shown by
 * showProviderDialog or startConnection. onConnectionReady and onModeSelected open the call or
 * text view, and onCallEnded or onConnectionClosed show the finished-call dialog. Many handlers
 * dereference connection or requestDialog without a null check, so these must be set before those
 * handlers run.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.CallState;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.RatingSummary;
import com.galtevex.weyiandroid.libs.StartupManager;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.libs.WeyiConnectionCallback;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;
import com.galtevex.weyiandroid.custom.crop.CropImage;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeActivity extends BaseToolbarActivity implements WeyiConnectionCallback, ConnectingListener, ReconnectListener, ServiceDialogListener, RequestDialogListener,
        SituationDialogListener, LanguageSelectionListener, TrialChoiceListener, DialogWindowListener,
        OnRatingSubmitListener, OverlayListener, BooleanCallback, CallDialogListener {

    private TextView welcomeText, firstLineText, secondLineText;
    private Button autoButton, liveButton, dedicatedButton;
    /**
     * Refreshed by refreshTitle on every onResume and handed to setTitle2 with the localized
     * title.
     */
    private int titleBarHeight;

    // Private State
    private boolean debugLogging;

    /**
     * Replaced with a new instance on each provider match in showProviderDialog and
     * startConnection, and cleared by resetCallState and dismissDialogs.
     */
    private ConnectingDialog connectingDialog;
    /**
     * Created on the first machine request click and then reused, so later clicks re-add the same
     * instance instead of building a new one.
     */
    ChatFragment machineFragment;
    TextChatDialogFragment chatDialog;
    /**
     * Reused across DPT clicks in the same way as machineFragment, and added under the same "Text"
     * tag.
     */
    TextChatFragment dptFragment;
    /**
     * Created by onModeSelected for any mode other than the "Call" literal, and cleared by
     * resetCallState or by dismissDialogs when it is visible.
     */
    TextChatFragment2 callingFragment;
    AlertFinishDialog progressDialog;
    /**
     * Each of the four alert fields holds the last dialog its show method added, so that method
     * can refuse to stack a second copy while one is visible.
     */
    private AlertDialogFragment alertDialog;
    private TrialDialogFragment trialDialog;
    private AlertDialogFragment confirmDialog;
    private AlertDialogFragment cancelDialog;
    private AlertDialogFragment warningDialog;
    /**
     * Only dismissed here, in onCallCancelled; no code in this class assigns it.
     */
    DialogWindowFragment dialog;
    private ReconnectDialogFragment reconnectDialog;
    private CallFinishedDialogFragment completedCallDialog;
    private RequestDialogFragment requestDialog;
    private CallConnectedDialogFragment callDialog;
    /**
     * The bound service instance that every request, call and finish step goes through.
     */
    WeyiConnection connection;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set when onCreate finds a "CALL FINISHED" extra in the launching intent.
     */
    private boolean callFinished = false;
    /**
     * A new StartupManager is built for each interpreter request click, so a session from an
     * earlier click is dropped.
     */
    StartupManager interpreterSession;
    /**
     * Set by showProviderDialog and read later by startConnection, onModeSelected and both
     * finished-call dialogs, so those paths need a provider to have been matched first.
     */
    private Place selectedProvider;
    /**
     * Treated as seconds by the mm:ss formatting in onConnectionClosed and onCallEnded. It
     * is reset to 0 by resetCallState and showProviderDialog, but not by startConnection.
     */
    long callDuration = 0;
    /**
     * Passed to submitHelpRequest by requestService. onLanguageConfirmed forces the situation to
     * 999, and onCallCancelled sets both values to 0.
     */
    private int requestLanguage, requestSituation;
    /**
     * serviceType is written by requestService, onModeSelected and startConnection, and it becomes
     * the ConnectingDialog's callMode.
     */
    private String languageName, serviceType;
    Context context;
    /**
     * Created with the field, bound in onCreate, in onStart while connection is still null, and in
     * bindTexts on every onResume; onDestroy unbinds it.
     */
    ServiceConnection serviceConnection = new HomeServiceConnection(this);
    AppSettings session;
    /**
     * The application's analytics tracker; screen views, request events, the crash reporter and
     * logError all send through it.
     */
    private Tracker tracker28;

    /**
     * Joined with screenName in onResume, giving the screen name "Activity~Home".
     */
    private String screenPrefix = "Activity~";
    private String screenName = "Home";

    /**
     * Starts at 0 and is set to initialState (1) in onCreate once the cloud image is shown as
     * selected.
     */
    int pageState = 0;
    private final int initialState = 1;
    private final int secondState = 2;
    /**
     * Refreshed in onResume; showTrialDialog adds a third button only when it is greater than 0.
     */
    int trialStage = 0;
    /**
     * Refreshed in onResume and used to pick between the two settings screens.
     */
    boolean isTrial;

    ImageView cloudImage, dptImage, realImage;

    private TextView cloudText, dptText, realText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so the fade transition is set only for a
        // launch with extras that lack "CALL FINISHED"; with no extras at all, neither branch
        // runs.
        FileLogger.getInstance().log("Start of onCreate...", 'i', "Weyi-HomeActivity...", false);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("CALL FINISHED")) {
                callFinished = true;
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker28 = application.getTracker();

        // The current default handler is passed in, so each new HomeActivity instance wraps
        // whatever handler was installed before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker28, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        // Starting the service as well as binding it lets it outlive the binding, which is why
        // onDestroy can unbind while leaving a call's service running.
        getApplicationContext().startService(new Intent(this, WeyiConnection.class));
        // BIND_AUTO_CREATE creates the service if it is not running; the returned flag is only
        // logged.
        boolean bound = getApplicationContext().bindService(new Intent(this, WeyiConnection.class), serviceConnection, Context.BIND_AUTO_CREATE);
        FileLogger.getInstance().log("MyService: " + String.valueOf(bound), 'i', "Weyi-HomeActivity...", false);

        // The application context, not the activity, is kept for AppSettings, language loading,
        // RatingSummary and the disconnect alert intent.
        context = getApplicationContext();

        session = new AppSettings(context, this);

        if (AppConfig.isDebugBuild(context)) {
            debugLogging = true;
        }

        // Initialize Text Views and Buttons
        hideHomeUp();

        welcomeText = (TextView) findViewById(R.id.home_welcome_tv);
        firstLineText = (TextView) findViewById(R.id.home_first_line_tv);
        secondLineText = (TextView) findViewById(R.id.home_second_line_tv);
        autoButton = (Button) findViewById(R.id.weyi_auto_btn);
        liveButton = (Button) findViewById(R.id.weyi_live_btn);
        dedicatedButton = (Button) findViewById(R.id.weyi_dedicated_btn);

        cloudImage = (ImageView) findViewById(R.id.weyi_cloud);
        dptImage = (ImageView) findViewById(R.id.weyi_dpt_image);
        realImage = (ImageView) findViewById(R.id.weyireal);

        cloudText = (TextView) findViewById(R.id.weyicloudtext);
        dptText = (TextView) findViewById(R.id.weyidpttext);
        realText = (TextView) findViewById(R.id.weyirealtext);

        // The first mode starts selected and the other two unselected, which matches pageState
        // being set to initialState just below.
        cloudImage.setImageResource(R.drawable.weyi_cloud_selected);
        dptImage.setImageResource(R.drawable.weyi_cloud_unselected);
        realImage.setImageResource(R.drawable.weyi_real_unselected);
        pageState = initialState;

        // Each image gets its own listener object that holds this activity.
        cloudImage.setOnClickListener(new SelectFirstModeListener(this));
        dptImage.setOnClickListener(new SelectSecondModeListener(this));

        realImage.setOnClickListener(new SelectRealModeListener(this));

    }

    @Override
    public void onPause() {
        super.onPause();
        if (connection != null) {
            if (debugLogging) {
                FileLogger.getInstance().log(
                        "**\n****\n******\n********\nThe home activity has been paused: " + connection.state + "********\n******\n****\n**", 'd', "Weyi-HomeActivity...", false);
            }
            // debugMode is true only while the activity is paused; onResume sets it back to false.
            connection.debugMode = true;

        } else {
            if (debugLogging) {
                FileLogger.getInstance().log(
                        "**\n****\n******\n********\nThe home activity has been paused: weyiconnection.m_status == null ********\n******\n****\n**", 'd', "Weyi-HomeActivity...", false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh Language
        if (UiConfigHandler.getInstance().isJsonEmpty()) {
            UiConfigHandler.getInstance().setLanguage(session.getSystemLanguageCode());

            UiConfigHandler.getInstance().loadAndWait(context, session.getSystemLanguageCode() + ".json");
        }

        refreshTitle();
        bindTexts();

        if (connection != null) {
            connection.debugMode = false;
        }

        // Analytics
        FileLogger.getInstance().log("Setting screen name: " + screenName, 'i', "Weyi-HomeActivity...", false);
        // Sends the screen view on every resume, under "Activity~Home".
        tracker28.setScreenName(screenPrefix + screenName);
        tracker28.send(new HitBuilders.ScreenViewBuilder().build());
        FileLogger.getInstance().retrieveLogs(25);

        // Read here so onCreateOptionsMenu and onOptionsItemSelected see the current trial state.
        isTrial = session.isTrial();

        trialStage = session.getAllowedTrialCount();


    }


    /**
     * The service is stopped only when the call state is Finish. In any other state it is left
     * running, so an ongoing call survives the activity being destroyed. The binding is always
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (debugLogging && connection != null) {
            FileLogger.getInstance().log(
                    "**\n****\n******\n********\nThe home activity has been destroyed: " + connection.state + "********\n******\n****\n**", 'd', "Weyi-HomeActivity...", false);
        }

        if (serviceConnection != null) {
            if (connection != null && connection.state == CallState.Finish) {
                getApplicationContext().stopService(new Intent(this, WeyiConnection.class));
            }
            // The binding is released whenever serviceConnection is set, whether or not the
            // service was stopped above.
            getApplicationContext().unbindService(serviceConnection);
        }

        // Releases a wake lock still held because a call was in progress when the activity went
        // away.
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
        // Rebinds only while the service has not yet supplied a connection.
        if (connection == null) {
            getApplicationContext().bindService(new Intent(this, WeyiConnection.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void refreshTitle() {
        titleBarHeight = getActionBarHeight();
        // Each resource string is used as a key into the loaded language data, with the resource
        // text itself as the fallback.
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_0)), titleBarHeight);
        if (!isTrial) {
            // The 100-pixel left padding applies only to a non-trial user.
            setTitlePadding(100, 0);
        }
    }

    private void bindTexts() {

        // Each label is looked up by its resource string as key, so a language change shows after
        // the next onResume.
        welcomeText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_1)));
        firstLineText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_2)));
        secondLineText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_4)));
        cloudText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_page_option_1)));
        dptText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.dpt_button)));
        realText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_page_option_2)));


        //Weyi service handler connection
        getApplicationContext().bindService(new Intent(this, WeyiConnection.class), serviceConnection, Context.BIND_AUTO_CREATE);

        AnimationUtils.loadAnimation(this, R.anim.button_pulse);

        String yourText = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.lan_change));
        SpannableString content = new SpannableString(yourText);
        content.setSpan(null, 0, yourText.length(), 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Both branches inflate the same gear menu; trial state changes only the screen that
        // onOptionsItemSelected opens.
        if(!isTrial) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_settings_gear_icon, menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_settings_gear_icon, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // A trial user is sent to SettingsTrialPage, and any other user to SettingsActivity.
            if(!isTrial) {
                startActivity(new Intent(this, SettingsActivity.class));
            }else{
                startActivity(new Intent(this, SettingsTrialPage.class));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    final void showProgress() {
        // runOnUiThread runs the task at once when already on the main thread and otherwise posts
        // it, so this can be called from any thread.
        runOnUiThread(new ShowAlertFinishTask(this));
    }

    final void hideProgress() {
        // Goes through runOnUiThread like showProgress, so on the main thread a hide followed by a
        // show runs in that order.
        runOnUiThread(new DismissAlertFinishTask(this));
    }


    public void onRequestMachineClick(View view) {

        // With no network, the disconnect alert activity opens and no fragment is touched.
        if (!session.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            runOnUiThread(new SetKeepAwakeTask(this));

            // Three cases: a visible fragment is left alone, an existing fragment is re-added only
            // if not already added, and otherwise a new one is built.
            if (machineFragment != null && machineFragment.isVisible()) {
                // Do Nothing
            } else if (machineFragment != null){
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (!machineFragment.isAdded()) {
                    ft.add(machineFragment, "Text");
                    ft.commitAllowingStateLoss();
                }
            } else {
                // The connection is initialized only when it has no context yet; this needs
                // connection to be non-null already.
                if (connection.context == null) {
                    connection.init(this, getApplicationContext(), this);
                }
                machineFragment = new ChatFragment();
                // The connection is handed to the fragment before the add is committed.
                machineFragment.connection = connection;

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(machineFragment, "Text");
                ft.commitAllowingStateLoss();
            }
        }
    }


    /**
     * Follows the same three-case pattern as onRequestMachineClick, but with TextChatFragment and
     * a different keep-awake task.
     */
    public void onRequestDPTClick(View view) {
        if (!session.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            runOnUiThread(new SetKeepAwakeFlagTask(this));

            if (dptFragment != null && dptFragment.isVisible()) {
                // Do Nothing
            } else if (dptFragment != null){
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (!dptFragment.isAdded()) {
                    ft.add(dptFragment, "Text");
                    ft.commitAllowingStateLoss();
                }
            } else {
                // Like the machine path, this initializes the connection only when its context is
                // still unset.
                if (connection.context == null) {
                    connection.init(this, getApplicationContext(), this);
                }
                dptFragment = new TextChatFragment();
                dptFragment.connection = connection;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(dptFragment, "Text");
                ft.commitAllowingStateLoss();
            }
        }
    }

    public void onRequestInterpreterClick(View view) {

        if (!session.isNetworkConnected()) {
            showDisconnectAlert();
        } else {
            // Analytics
            tracker28.send(new HitBuilders.EventBuilder().setCategory("Request Interpreter").setAction("onClick").setLabel("Initial Request").setValue(1).build());

            // Clears the previous call's references and duration before the new request starts,
            // then shows progress while the version check runs.
            resetCallState();
            showProgress();

            interpreterSession = new StartupManager(getApplicationContext(), this);
            // The steps after the version check are driven by this callback, which holds the
            // activity.
            interpreterSession.callback = new HomePrerequestCallback(this);
            interpreterSession.checkAppVersion();
        }
    }


    @Override
    public void onLanguageConfirmed(int currentLanguage) {
        // The situation is forced to 999 here, so whatever onSituationSelected stored is replaced
        // before the request is sent.
        requestSituation = 999;
        requestLanguage = currentLanguage;
        requestService("Call");
    }


    @Override
    public void onLanguageChanged(int newIndex) {
        requestLanguage = newIndex;
    }


    @Override
    public void onSituationSelected(String situationTitle, int situationIndex) {
        requestSituation = situationIndex;
        languageName = situationTitle;

    }


    public void requestService(String service) {
        // serviceType must be set before a provider is matched, since showProviderDialog copies it
        // into the ConnectingDialog.
        serviceType = service;
        // An empty email id is passed for every request made through this path.
        connectService(requestLanguage, requestSituation, "");
        tracker28.send(new HitBuilders.EventBuilder().setCategory("Request Interpreter").setAction("onClick").setLabel("Service Next").setValue(1).build());

    }


    public void connectService(int requestLanguage, int requestSituation, String emailId) {
        // Unlike the click handlers, this initializes the connection every time, then calls
        // startRequest before submitHelpRequest.
        connection.init(this, getApplicationContext(), this);
        connection.startRequest();
        connection.submitHelpRequest(requestLanguage, requestSituation, emailId);
        // Keeps the screen on while the request is pending.
        runOnUiThread(new KeepScreenOnRunnable(this));
    }


    private void resetCallState() {
        // Only references and the duration are cleared; no dialog is dismissed, so any dialog
        // still shown stays on screen.
        callingFragment = null;
        callDialog = null;
        callDuration = 0;
        connectingDialog = null;
        completedCallDialog = null;
    }


    @Override
    public void onWaitingMessage(final String message) {
        // Text is pushed only when it is non-empty and the request dialog is added and visible;
        // any other message is dropped.
        if (message != null) {
            if (message.length() > 0) {
                if (requestDialog != null && requestDialog.isAdded() && requestDialog.isVisible()) {
                    requestDialog.setRequestText(message);
                }
            }
        }
    }


    @Override
    public void onCallCancelled() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

        // Both values are zeroed before they are put into the bundle, so the new request dialog
        // always receives 0 for language and situation, with the current serviceType.
        requestLanguage = 0;
        requestSituation = 0;

        Bundle args = new Bundle();
        args.putString("SERVICE TYPE", serviceType);
        args.putInt("LANGUAGE", requestLanguage);
        args.putInt("SITUATION", requestSituation);

        // The new dialog replaces the field without the old one being dismissed.
        requestDialog = new RequestDialogFragment();
        requestDialog.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(requestDialog, "Request Dialog");
        ft.commitAllowingStateLoss();

    }


    public void showProviderDialog(final Place p) {
        selectedProvider = p;

        // The provider's language keys are copied into an array in the map's iteration order; a
        // map with no keys gives an empty array.
        String[] languages = new String[p.languages.size()];

        Iterator<String> languagesIter = p.languages.keySet().iterator();
        int i = 0;
        while (languagesIter.hasNext()) {
            languages[i] = languagesIter.next();
            i++;
        }

        // The duration restarts at 0 for each newly matched provider.
        callDuration = 0;

        Bundle args = new Bundle();
        args.putString("NAME", p.displayName);
        // The rating passed on is p.rating truncated toward zero, e.g. 4.7 → 4.
        args.putInt("RATING", (int) p.rating);
        args.putStringArray("LANGUAGES", languages);

        // This needs requestDialog to be non-null; it ends the pending request with the matched
        // provider.
        requestDialog.endRequest(p);

        // Any earlier connecting dialog is replaced without being dismissed here, unlike in
        // startConnection.
        connectingDialog = new ConnectingDialog();
        connectingDialog.setArguments(args);
        connectingDialog.setProvider(p);
        connectingDialog.callMode = serviceType;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(connectingDialog, "Connecting Dialog");
        ft.commitAllowingStateLoss();

        // == compares references, so this matches when callMode holds the same interned literal,
        // as requestService("Call") supplies; a "Call" string built at runtime would not match.
        if (connectingDialog.callMode == "Call") {
            connection.startVoiceCall();
        }

        // Analytics
        tracker28.send(new HitBuilders.EventBuilder().setCategory("Request Interpreter").setAction("Success").setLabel("Interpreter match").setValue(1).build());

    }


    @Override
    public void onModeSelected(final String mode) {
        this.serviceType = mode;

        // Connecting stops only when that dialog is visible.
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.stopConnecting();
        }

        // The same reference comparison applies: onConnectionReady passes the "Call" literal,
        // which matches, and startCountdown passes "Text", which goes to the text branch.
        if (mode == "Call") {

            // A new call dialog is built on every "Call" selection; it gets the provider, this
            // activity and the connection before it is added.
            callDialog = new CallConnectedDialogFragment();
            callDialog.interpreter = selectedProvider;
            callDialog.mainActivity = this;
            callDialog.connection = connection;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(callDialog, "Connected Dialog");
            ft.commitAllowingStateLoss();
        } else {
            // The text fragment is built once and re-added only when it is not already added, so a
            // second selection while it is shown changes nothing.
            if (callingFragment == null) {
                callingFragment = new TextChatFragment2();
                callingFragment.connection = connection;
                callingFragment.providerInfo = selectedProvider;

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(callingFragment, "Text");
                ft.commitAllowingStateLoss();

            } else if (!callingFragment.isAdded()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(callingFragment, "Text");
                ft.commitAllowingStateLoss();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1
                || requestCode == 2
                || requestCode == CropImage.REQUEST_CROP) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // A successful result for codes 1, 2 or the crop request goes to each visible
                // fragment among the four, so two visible ones both receive it.
                if (callingFragment != null && callingFragment.isVisible()) {
                    callingFragment.onActivityResult(requestCode, resultCode, data);
                }
                if (machineFragment != null && machineFragment.isVisible()) {
                    machineFragment.onActivityResult(requestCode, resultCode, data);
                }
                if (chatDialog != null && chatDialog.isVisible()) {
                    chatDialog.onActivityResult(requestCode, resultCode, data);
                }
                if (dptFragment != null && dptFragment.isVisible()) {
                    dptFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // A crop result with code 69 goes to the same visible fragments.
        if (requestCode == CropImage.REQUEST_CROP && resultCode == 69) {
            if (callingFragment != null && callingFragment.isVisible()) {
                callingFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (machineFragment != null && machineFragment.isVisible()) {
                machineFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (chatDialog != null && chatDialog.isVisible()) {
                chatDialog.onActivityResult(requestCode, resultCode, data);
            }
            if (dptFragment != null && dptFragment.isVisible()) {
                dptFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Cancelled crop results are still forwarded.
        if (requestCode == CropImage.REQUEST_CROP && resultCode == RESULT_CANCELED) {
            // These are the same four targets and visibility checks as the branches above.
            if (callingFragment != null && callingFragment.isVisible()) {
                callingFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (machineFragment != null && machineFragment.isVisible()) {
                machineFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (chatDialog != null && chatDialog.isVisible()) {
                chatDialog.onActivityResult(requestCode, resultCode, data);
            }
            if (dptFragment != null && dptFragment.isVisible()) {
                dptFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * The reconnect dialog gets one of four types: -1 when there is no connection, 1 when
     * textSession is null, 2 when textSession exists and callRecords is non-empty, and 0 otherwise.
     * The textSession check comes first, so a null textSession gives 1 even when records exist.
     */
    @Override
    public void onShow() {
        // -1 when there is no connection yet
        int reconnectType = -1;
        if (connection != null) {
            if (connection.textSession == null) {
                reconnectType = 1;
            } else if (connection.callRecords != null && connection.callRecords.size() > 0) {
                reconnectType = 2;
            } else {
                reconnectType = 0;
            }
        }

        // A new reconnect dialog is added on each call with no visibility guard, so repeated calls
        // can stack dialogs.
        reconnectDialog = new ReconnectDialogFragment();
        reconnectDialog.reconnectType = reconnectType;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(reconnectDialog, "Reconnect Dialog");
        ft.commitAllowingStateLoss();
    }


    @Override
    public void startConnection(final String mode) {
        // This needs a provider from an earlier showProviderDialog; the arguments are built from
        // it as they are there.
        Place p = selectedProvider;
        String[] languages = new String[p.languages.size()];

        Iterator<String> languagesIter = p.languages.keySet().iterator();
        int i = 0;
        while (languagesIter.hasNext()) {
            languages[i] = languagesIter.next();
            i++;
        }

        Bundle args = new Bundle();
        args.putString("NAME", p.displayName);
        args.putInt("RATING", (int) p.rating);
        args.putStringArray("LANGUAGES", languages);

        this.serviceType = mode;

        // Ends the pending request with the same provider, so requestDialog must still be set.
        requestDialog.endRequest(p);

        // The previous connecting dialog is dismissed when visible before the field is replaced;
        // callDuration is left unchanged here.
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismissAllowingStateLoss();
        }

        connectingDialog = new ConnectingDialog();
        connectingDialog.setArguments(args);
        connectingDialog.setProvider(p);
        connectingDialog.callMode = serviceType;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(connectingDialog, "Connecting Dialog");
        ft.commitAllowingStateLoss();

        if (connectingDialog.callMode == "Call") {
            connection.startVoiceCall();
        }
    }


    @Override
    public void closeDialog() {
        // Asks for confirmation with the warning_8 text; HomeRetryCallback decides what happens
        // after the answer.
        showChoiceDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_8)), new HomeRetryCallback(this));
    }


    @Override
    public void onConnectingClosed() {
        // The hide task is queued before the show task, so the progress dialog ends up shown while
        // finishCall runs; onConnectionResult and onConnectionFinished hide it.
        hideProgress();
        showProgress();
        connection.finishCall();
    }


    @Override
    public void onRetry() {
        // Shares its text with onRequestCancelled but uses RefreshCallback instead of
        // ResumeCallback.
        showChoiceDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_cancel)), new RefreshCallback(this));
    }


    @Override
    public void onDismiss() {
    }


    @Override
    public void onRequestCancelled() {
        // Shares its text with onRetry but uses ResumeCallback.
        showChoiceDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_cancel)), new ResumeCallback(this));
    }


    @Override
    public void onHide() {
        // Shares its text with closeDialog but uses UpdateCallback.
        showChoiceDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_8)), new UpdateCallback(this));
    }


    private void showConfirmDialog(String title, String text, final ConfirmCallback callback) {
        // isVisible stays false until the committed transaction has run, so this guard only blocks
        // a copy that is already on screen.
        if (confirmDialog == null || !confirmDialog.isVisible()) {
            String[] responseText = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};

            // One entry per button, matching the single "yes" label.
            boolean[] autoDismiss = new boolean[]{false};
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putStringArray("BUTTON TEXT", responseText);
            args.putBooleanArray("BUTTON RESPONSE", autoDismiss);

            AlertDialogFragment confirmDialog2 = new AlertDialogFragment();
            confirmDialog2.setArguments(args);
            confirmDialog2.callback = callback;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(confirmDialog2, "Alert Dialog");
            ft.commitAllowingStateLoss();

            // The field is set only after the add is committed, and the next call's guard reads
            // it.
            confirmDialog = confirmDialog2;
        }
    }

    final void showCancelDialog(String title, String text, final ConfirmCallback callback) {
        // Same one-button layout and visibility guard as showConfirmDialog, tracked in its own
        // field.
        if (cancelDialog == null || !cancelDialog.isVisible()) {
            String[] responseText = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};

            boolean[] autoDismiss = new boolean[]{false};
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putStringArray("BUTTON TEXT", responseText);
            args.putBooleanArray("BUTTON RESPONSE", autoDismiss);

            AlertDialogFragment cancelDialog2 = new AlertDialogFragment();
            cancelDialog2.setArguments(args);
            cancelDialog2.callback = callback;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(cancelDialog2, "Alert Dialog");
            ft.commitAllowingStateLoss();

            cancelDialog = cancelDialog2;
        }
    }

    public void showChoiceDialog(String title, String text, final ConfirmCallback callback) {
        if (alertDialog == null || !alertDialog.isVisible()) {
            // Two buttons, in the order "no" then "yes", each with its own false entry in the
            // auto-dismiss array.
            String[] responses = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_no)),
                    UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};
            boolean[] autoDismiss = new boolean[]{false, false};
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putStringArray("BUTTON TEXT", responses);
            args.putBooleanArray("BUTTON RESPONSE", autoDismiss);

            AlertDialogFragment alertDialog2 = new AlertDialogFragment();
            alertDialog2.setArguments(args);
            alertDialog2.callback = callback;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(alertDialog2, "Alert Dialog");
            ft.commitAllowingStateLoss();

            alertDialog = alertDialog2;
        }
    }

    final void showTrialDialog(String title, final TrialActionListener actionListener) {
        String[] responseText;
        if (trialDialog == null || !trialDialog.isVisible()) {
            boolean[] autoDismiss;
            // With allowed trial uses left there is a third, continue-trying button; at 0 or below
            // only the first two are offered.
            if(trialStage > 0){
                responseText = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.init_1)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_12)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.continue_try))};
                autoDismiss = new boolean[]{false, false, false};
            }else{
                responseText = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.init_1)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.create_an_account_12))};
                autoDismiss = new boolean[]{false, false};
            }
            // Unlike the alert dialogs, no body text is passed.
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putStringArray("BUTTON TEXT", responseText);
            args.putBooleanArray("BUTTON RESPONSE", autoDismiss);

            TrialDialogFragment alertDialog2 = new TrialDialogFragment();
            alertDialog2.setArguments(args);
            alertDialog2.actionListener = actionListener;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(alertDialog2, "Trial Dialog");
            ft.commitAllowingStateLoss();

            trialDialog = alertDialog2;
        }
    }




    final void showWarningDialog(String title, String text, final ConfirmCallback callback) {
        // Same one-button pattern as showConfirmDialog; onSessionExpired also reads this field to
        // ignore a repeat expiry while the warning is visible.
        if (warningDialog == null || !warningDialog.isVisible()) {
            String[] responseText = new String[]{UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_yes))};

            boolean[] autoDismiss = new boolean[]{false};
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putStringArray("BUTTON TEXT", responseText);
            args.putBooleanArray("BUTTON RESPONSE", autoDismiss);

            AlertDialogFragment warningDialog2 = new AlertDialogFragment();
            warningDialog2.setArguments(args);
            warningDialog2.callback = callback;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(warningDialog2, "Alert Dialog");
            ft.commitAllowingStateLoss();

            warningDialog = warningDialog2;
        }
    }

    @Override
    public void onResult(boolean result) {
    }


    @Override
    public void onResponse(boolean result) {
    }


    public void onCurrentLanguageClick(View v) {
        // Opens language selection marked as coming from HomeActivity and as a system-language
        // choice.
        Intent intent = new Intent(this, SelectLanguageActivity.class);
        intent.putExtra("CallingActivity", "HomeActivity");
        intent.putExtra("SystemLanguage", true);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
    }


    @Override
    public void onNoProviders() {
        // Do Nothing
    }




    @Override
    public void onProvidersUpdated(ArrayList providers) {

        // Only the first provider in the list is confirmed; an empty list throws
        // IndexOutOfBoundsException, and a non-Place element fails the cast.
        Place interpreter = (Place) providers.get(0);
        connection.confirmProvider(interpreter);
    }


    @Override
    public void onAcceptFailed() {
        // A failed accept cancels the whole pending request.
        connection.cancelRequest();
    }


    @Override
    public void onProviderSelected(Place interpreter) {
        // The provider dialog is shown first, then a visible choice dialog is dismissed so it is
        // not left over the connecting view.
        showProviderDialog(interpreter);
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismissAllowingStateLoss();
        }
    }


    @Override
    public void onProviderRejected(Place interpreter) {
    }


    @Override
    public void onProviderAccepted(WeyiConnection sender, Place interpreter) {
        FileLogger.getInstance().log("WEYIConnection: Calling To Provider", 'i', "Weyi-HomeActivity...", false);
        if (connectingDialog != null) {
            // Connecting stops whenever the dialog exists, even if it is not visible.
            connectingDialog.stopConnecting();
        }
    }


    /**
     * The call turns to text chat: the rating/text fragment is added and counts down from the
     * call's seconds.
     */
    public void startCountdown(long initialSeconds) {
        // onModeSelected("Text") ensures callingFragment exists before the countdown starts on it.
        onModeSelected("Text");
        callingFragment.startCountdown(initialSeconds);
    }

    /**
     * The hung-up call's seconds are kept for the finished-call dialog that the disconnect shows.
     */
    public void addCallSeconds(long seconds) {
        callDuration += seconds;
        // Needs a non-null connection; the hang-up poll starts right after the seconds are added.
        connection.startHangupPoll();
    }


    /**
     * A new partial wake lock is created for each ready connection; one still held from an earlier
     * ready connection is released first. It is acquired with no timeout, so it stays held until
     * onConnectionClosed, onCallEnded or onDestroy releases it.
     */
    @Override
    public void onConnectionReady(WeyiConnection sender) {
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off while the call is connected.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "TAG");

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // An existing text fragment's countdown is reset to 0 before the call view takes over.
        if (callingFragment != null) {
            callingFragment.startCountdown(0);
        }

        // This passes the "Call" literal, so onModeSelected takes its call-dialog branch.
        onModeSelected("Call");
    }


    @Override
    public void onConnectionClosed(WeyiConnection sender) {
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.stopConnecting();
        }

        // Releasing here ends the lock taken in onConnectionReady.
        if(wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        Bundle args = new Bundle();

        // The cast binds before the division, so callDuration is narrowed to int first; for
        // example 125 seconds gives minutes 2, remainder 5 and "02:05".
        int minutes = (int) callDuration / 60;
        int remainder = (int) callDuration % 60;
        args.putString("CALL TIME", String.format("%02d:%02d", minutes, remainder));

        // A visible finished dialog is only refreshed, and the bundle built above is not used.
        if (completedCallDialog != null && completedCallDialog.isVisible()) {
            completedCallDialog.refreshView();

        } else {
            completedCallDialog = new CallFinishedDialogFragment();
            completedCallDialog.setArguments(args);
            completedCallDialog.interpreterInfo = selectedProvider;
            // The connection closed normally, so connectionFailed is false; onCallEnded sets it to
            // true.
            completedCallDialog.connectionFailed = false;
            completedCallDialog.reconnectEnabled = true;
            completedCallDialog.connection = connection;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(completedCallDialog, "Completed Call Dialog");
            ft.commitAllowingStateLoss();

            // The connecting dialog is dismissed only when a new finished dialog is added.
            if (connectingDialog != null) {
                connectingDialog.dismissAllowingStateLoss();
            }
        }
        callDialog = null;
    }


    @Override
    public void onCallEnded(WeyiConnection sender) {
        if (callingFragment != null) {
            callingFragment.stopCountdown();
        }

        if(wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        // The duration stays 0 unless a visible call dialog ends the call and reports it.
        long duration = 0;
        if (callDialog != null && callDialog.isVisible()) {
            duration = callDialog.endCallAndGetDuration();
        }

        // When the text fragment is visible, the call time is added and no finished dialog is
        // shown, since the chat carries on.
        if (callingFragment != null && callingFragment.isVisible()) {
            callDuration += duration;

            callDialog = null;

        } else {

            if (completedCallDialog != null && completedCallDialog.isVisible()) {
                // In this branch the duration from the call dialog is not added to callDuration.
                completedCallDialog.refreshView();

            } else {
                Bundle args = new Bundle();
                // For example, 60 seconds already counted plus 75 returned gives 135 and "02:15".
                callDuration += duration;
                int minutes = (int) callDuration / 60;
                int remainder = (int) callDuration % 60;
                args.putString("CALL TIME", String.format("%02d:%02d", minutes, remainder));

                completedCallDialog = new CallFinishedDialogFragment();
                completedCallDialog.setArguments(args);
                // Marks this finish as a failed connection, unlike onConnectionClosed.
                completedCallDialog.connectionFailed = true;
                completedCallDialog.reconnectEnabled = true;
                completedCallDialog.interpreterInfo = selectedProvider;
                completedCallDialog.connection = connection;

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(completedCallDialog, "Completed Call Dialog");
                ft.commitAllowingStateLoss();

                if (connectingDialog != null) {
                    connectingDialog.dismissAllowingStateLoss();
                }
            }

            callDialog = null;

        }
    }


    final void dismissDialogs() {

        // Each dialog is dismissed and cleared only when visible; a hidden one keeps its
        // reference. The machine and DPT fragments and the alert dialogs are never touched here.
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

        if (callDialog != null && callDialog.isVisible()) {
            callDialog.dismissAllowingStateLoss();
            callDialog = null;
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.dismissAllowingStateLoss();
            reconnectDialog = null;
        }
    }


    @Override
    public void onConnectionResult(WeyiConnection sender, boolean cancelled) {
        hideProgress();
        runOnUiThread(new ClearKeepAwakeTask(this));

        if (!cancelled) {

            // A non-empty listeners list on the connection becomes the items of the rating dialog.
            if (!connection.listeners.isEmpty()) {
                RatingDialogFragment rateUser = new RatingDialogFragment();
                rateUser.items = connection.listeners;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(rateUser, "Rating Dialog");
                ft.commitAllowingStateLoss();

            }else{
                dismissDialogs();
            }

        } else {
            showConfirmDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.cancel_warning_body)), new NoOpCallback(this));
        }

        // This runs on every path, after the rating dialog is added, and that dialog is not one of
        // those dismissDialogs clears.
        dismissDialogs();
    }


    @Override
    public void onConnectionFinished(WeyiConnection sender, boolean cancelled) {
        hideProgress();
        runOnUiThread(new ClearKeepAwakeFlagTask(this));

        // Both outcomes clear the call dialogs; a cancelled call first shows the cancel notice.
        if (!cancelled) {

            dismissDialogs();

        } else {
            showConfirmDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.cancel_warning_body)), new NoOpCallbackAlt(this));

            dismissDialogs();

        }
    }


    @Override
    public void onListenerOffline() {
        // Each visible dialog or fragment among the five is switched to its offline view; hidden
        // ones are skipped.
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


    @Override
    public void onListenerOnline() {
        // Reverses the offline states on the same five targets, each only when visible.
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


    @Override
    public void onCallConnected() {
        // Applies the connected-call state to each of the same five targets that is visible.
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
    public void onError(String errorText) {
        // The error text is not shown; each visible target only switches to its internet-issue
        // view.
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
            callingFragment.showFirstPanel();
        }

        if (reconnectDialog != null && reconnectDialog.isVisible()) {
            reconnectDialog.showInternetIssue();
        }

    }


    @Override
    public void onSessionExpired() {
        // Check if the warning dialog is visible
        if (warningDialog == null || !warningDialog.isVisible()) {

            // The pending request is cancelled before logout, which needs connection to be
            // non-null.
            connection.cancelRequest();

            AccountManager resetSession = new AccountManager(getApplicationContext(), this);
            resetSession.logout();

            if (requestDialog != null && requestDialog.isVisible()) {
                // Ending with null means no provider was matched; the field is cleared only when
                // the dialog was visible.
                requestDialog.endRequest(null);
                requestDialog = null;
            }

            showWarningDialog(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.login_warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.login_warning)), new RestartActivityCallback(this));

        }
    }


    @Override
    public void submitRatings(ArrayList ratings) {
        RatingSummary rate = new RatingSummary(context, this);
        // The summary object is also given to its own callback, which can use it once the answers
        // are submitted.
        rate.submitAnswers(ratings, new ShowWebDialogCallback(this, rate));
    }


    private void showDisconnectAlert() {
        Intent alertIntent = new Intent(context, com.galtevex.weyiandroid.AlertDialogActivity.class);
        // The message is two localized lines joined by a newline, sent with two boolean extras
        // under numeric-string keys.
        String errorMessage = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.first_disconnect_3)) + "\n"
                + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.first_disconnect_4));
        alertIntent.putExtra("1001", errorMessage);
        alertIntent.putExtra("1013", true);
        alertIntent.putExtra("1014", true);
        startActivity(alertIntent);
    }


    final void logError(Exception error, String message, boolean useOriginal, boolean isFatal) {
        // A message that is null, empty or a single space counts as blank and logs the exception's
        // own message; two spaces counts as a real message.
        if (message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ")) {
            // Write Internal log
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "Weyi-HomeActivity...", true);

        } else {
            // With useOriginal false only the caller's message is logged; with true the
            // exception's message comes first and the caller's follows after "(CONT): ".
            if (!useOriginal) {
                // Write Internal log
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + message, 'e', "Weyi-HomeActivity...", true);
            } else {
                // Write Internal log
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): "
                        + message, 'e', "Weyi-HomeActivity...", true);
            }
        }

        // Push to Analytics
        tracker28.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), error)).setFatal(isFatal).build());

    }
}
