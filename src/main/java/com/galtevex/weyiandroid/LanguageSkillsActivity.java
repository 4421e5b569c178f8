/*
 * Shows the languages on the client's profile and lets the user remove them, add more through
 * another screen, and confirm them to finish registration. Each onResume reports the screen view,
 * loads the UI config if it is empty, labels the views, asks ClientProfileManager to fetch the
 * client's languages, and registers two local broadcast receivers, which onPause unregisters. The
 * list receiver replaces selectedLanguages with the list in the broadcast and redraws it, and the
 * removal receiver starts a new fetch. selectedLanguages is the one list behind the ListView, the
 * delete button's positions and the check that at least one language is chosen.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapters.AddLanguageAdapter;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AccountManager;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.LanguageEntry;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LanguageSkillsActivity extends BaseToolbarActivity {

    Context context;
    private ListView languageList;
    private Button nextButton;
    private TextView addLanguageLabel;
    private TextView languageTitle;
    private TextView proficiencyTitle;
    /**
     * A raw list of LanguageEntry items. It starts empty in onCreate, and this class only replaces
     * it, never edits it, when the list broadcast arrives, so ListView positions line up with it.
     */
    ArrayList selectedLanguages;
    private int titleBarHeight;
    private AppSettings settings;

    private static final String screenName = "LanguageSkills";
    private static final String screenTagPrefix = "Activity~";
    private Tracker tracker11;

    /**
     * navigationManager and profileManager are two separate AccountManager instances built the
     * same way. The first completes registration and the second cancels it.
     */
    AccountManager navigationManager;
    ClientProfileManager skillsAdapterHelper;

    private CustomerPrefs languageListLoader;
    private ImageUtils languageSkillsTask;

    private AccountManager profileManager;
    /**
     * Stays false unless AppConfig reports a debug build in onCreate, and it gates the extra
     * logging in onClearLanguageClick.
     */
    private boolean debugLogging;

    /**
     * Filled in initViews from CustomerPrefs.loadCustomer. A failed load only logs the error and
     * leaves the previous value, which is null on the first resume.
     */
    private SessionInfo languageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Google Analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker11 = application.getTracker();

        //Set uncaught exception handler with CrashReporter
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker11, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        //Initialize global context
        context = getApplicationContext();
        settings = new AppSettings(context, LanguageSkillsActivity.this);

        if(AppConfig.isDebugBuild(context)){
            debugLogging = true;
        }

        profileManager = new AccountManager(context, LanguageSkillsActivity.this);

        languageListLoader = new CustomerPrefs(context);
        navigationManager = new AccountManager(context, LanguageSkillsActivity.this);
        skillsAdapterHelper = new ClientProfileManager(context, LanguageSkillsActivity.this);
        languageSkillsTask = new ImageUtils(context);
        selectedLanguages = new ArrayList();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_language_skills;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Send the screen name and a hit
        tracker11.setScreenName(screenTagPrefix + screenName);
        tracker11.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //If UI config JSON is not loaded, load it for the system language
        if(UiConfigHandler.getInstance().isJsonEmpty()){
            UiConfigHandler.getInstance().setLanguage(settings.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(context, settings.getSystemLanguageCode() + ".json");
        }
        setupActionBar();
        initViews();
        initButtons();

        // Receivers are registered on every resume and unregistered in onPause, so broadcasts sent
        // while the activity is paused are not delivered to it.
        IntentFilter interactionsFilter = new IntentFilter();
        interactionsFilter.addAction("com.galtevex.weyiandroid.customer.retrieveLanguageList");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageListReceiver, interactionsFilter);

        IntentFilter removedFilter = new IntentFilter();
        removedFilter.addAction("com.galtevex.weyiandroid.customer.removedLanguageSkill");
        LocalBroadcastManager.getInstance(this).registerReceiver(languageRemovedReceiver, removedFilter);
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
        // Back does not return to the previous activity on the stack. It always opens
        // ProfileActivity and finishes this screen.
        Intent profileActivity = new Intent(LanguageSkillsActivity.this, ProfileActivity.class);
        startActivity(profileActivity);
        finish();
    }

    private void setupActionBar(){
        titleBarHeight = this.getActionBarHeight();

        setLeftText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_select_view_1)), titleBarHeight);
        setTitle2(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_skills_1)), titleBarHeight);
    }

    private void initViews(){

        addLanguageLabel = (TextView) findViewById(R.id.ls_add_language_tv);
        languageTitle = (TextView) findViewById(R.id.ls_title_language);
        proficiencyTitle = (TextView) findViewById(R.id.ls_title_proficiency);
        nextButton = (Button) findViewById(R.id.language_next_btn);

        LinearLayout languageTitleBar = (LinearLayout) findViewById(R.id.titlebar_textview);
        GradientDrawable titlebarColorDrawable = (GradientDrawable) languageTitleBar.getBackground();
        // Sets the title bar's own background drawable to gray. The background must be a
        // GradientDrawable for the cast to succeed.
        titlebarColorDrawable.setColor(getResources().getColor(R.color.gray));

        addLanguageLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.create_an_account_19)));
        languageTitle.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_skills_3)));
        proficiencyTitle.setText("");
        nextButton.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_select_page_3)));

        try{
            // A load failure is caught and logged with no custom message, so logError uses the
            // exception's own message, and the fetch below still runs.
            languageData = languageListLoader.loadCustomer();
        }catch(Exception e){

            logError(e, null, false, false);
        }

        // Any return value is ignored; the ListView is filled only by LanguageListReceiver.
        skillsAdapterHelper.fetchClientLanguages();
    }

    private void initButtons(){
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ConfirmAccountClickListener(LanguageSkillsActivity.this));
        findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ContinueClickListener(LanguageSkillsActivity.this));
    }

    /**
     * Builds a new adapter over the given list on each call and replaces the old adapter. The
     * buttons follow selectedLanguages, which LanguageListReceiver sets to this same list just
     * before the call. One or more entries shows the right toolbar button and an enabled blue next
     * button; an empty list hides both and disables next.
     */
    private void showLanguages(ArrayList languageNames){

        AddLanguageAdapter languageAdapter = new AddLanguageAdapter(this, languageNames);
        languageList = (ListView)findViewById(R.id.language_skills_listview);
        languageList.setAdapter(languageAdapter);

        if(!(selectedLanguages.isEmpty())){

            setRightText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_select_page_3)), titleBarHeight);
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
            setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));

        } else {

            hideRightTextButton();
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    // Start SelectLanguageActivity to select a language
    public void onAddLanguageClick(View v) {

        // This activity is not finished, so it resumes afterwards, and onResume fetches the
        // languages again.
        Intent intent = new Intent(LanguageSkillsActivity.this, SelectLanguageActivity.class);
        intent.putExtra("CallingActivity", "LanguageSkillsActivity");
        intent.putExtra("SystemLanguage", false);
        startActivity(intent);
    }

    public void onClearLanguageClick(View v){

        // getPositionForView returns the position of the list row that contains the clicked view's
        // parent, or ListView.INVALID_POSITION (-1) if no row does. That position indexes
        // selectedLanguages, which matches the adapter because both were set from the same list.
        int position = languageList.getPositionForView((View)v.getParent());

        // Only the delete request is made here. selectedLanguages is left unchanged, so the log
        // lines below still read the removed entry, and the screen changes only when a later list
        // broadcast replaces the list.
        skillsAdapterHelper.deleteLanguage(((LanguageEntry)selectedLanguages.get(position)).getLanguageId());

        if(debugLogging){
            FileLogger.getInstance().log("Position: " + position, 'd', "Weyi-LanguageSkillAc", false);
        }
        if(debugLogging){
            FileLogger.getInstance().log("Testing LanguageId: " + ((LanguageEntry)selectedLanguages.get(position)).getLanguageId(), 'd', "Weyi-LanguageSkillAc", false);
        }
        if(debugLogging){
            FileLogger.getInstance().log("Testing LanguageName: " + ((LanguageEntry)selectedLanguages.get(position)).getLanguageName(), 'd', "Weyi-LanguageSkillAc", false);
        }
        if(debugLogging){
            FileLogger.getInstance().log("Testing ProficiencyCodeId: " + ((LanguageEntry)selectedLanguages.get(position)).getProficiencyCodeId(), 'd', "Weyi-LanguageSkillAc", false);
        }
        if(debugLogging){
            FileLogger.getInstance().log("Testing Proficiency: " + ((LanguageEntry)selectedLanguages.get(position)).getProficiency(), 'd', "Weyi-LanguageSkillAc", false);
        }
    }

    public void onLanguageSelectedClick(View v){

        // An empty list, including the initial one before any broadcast arrives, shows the alert
        // instead of completing registration.
        if(!(selectedLanguages.isEmpty())) {

            // Registration is completed before MainHomeActivity starts. This activity is not
            // finished, so it stays on the back stack.
            navigationManager.completeRegistration();

            Intent mainactivity = new Intent(context, MainHomeActivity.class);
            mainactivity.putExtra("1009", "");
            startActivity(mainactivity);

        } else {

            // present alert dialog to warn must select at least one language
            Intent showAlertIntent = new Intent(context, AlertDialogActivity.class);
            showAlertIntent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.language_skills_3)));
            startActivity(showAlertIntent);
        }
    }

    /**
     * Result of the confirmation dialog; on yes, cancels the registration and returns to the splash screen.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2 with RESULT_OK is handled, and then the "1002" extra must be
        // present. Only text equal to the confirm_dialog_yes_text resource cancels registration;
        // any other answer leaves the user on this screen.
        if(requestCode == 2){

            if(resultCode == RESULT_OK){

                String msg = data.getStringExtra("1002");

                if(msg.equals(getResources().getString(R.string.confirm_dialog_yes_text))){

                    // Registration is cancelled before SplashActivity opens, and finish removes
                    // this screen so that back does not return to it.
                    profileManager.cancelRegistration();

                    // to splash page.
                    Intent splashActivity = new Intent(context, SplashActivity.class);
                    startActivity(splashActivity);
                    finish();
                }
            }
        }
    }

    private void setButtonColor(Button button, int color){
        GradientDrawable buttonColorDrawable = (GradientDrawable) button.getBackground();
        buttonColorDrawable.setColor(color);
    }

    /**
     * Custom error handler for logging & Google Analytics
     */
    private void logError(Exception e, String customExceptionMsg, boolean isPartialError, boolean isSilent){

        // A null, empty or single-space custom message uses the exception's own message. Otherwise
        // a full error logs only the custom message, and a partial one appends it to the exception
        // message. For example, exception message "timeout" with custom "load failed" and
        // isPartialError true logs "...: timeout\n(CONT): load failed". The exception must not be
        // null.
        if(customExceptionMsg == null || customExceptionMsg.equalsIgnoreCase("") || customExceptionMsg.equalsIgnoreCase(" ")){

            FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(),e) + ": " + e.getMessage(), 'e', "Weyi-LanguageSkillAc", true);
        }else{

            if(!isPartialError){

                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), e) + ": " + customExceptionMsg, 'e', "Weyi-LanguageSkillAc", true);
            }else{
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + customExceptionMsg, 'e', "Weyi-LanguageSkillAc", true);
            }
        }

        // Every error also goes to analytics as an exception hit whose fatal flag takes the value
        // of isSilent; initViews passes false.
        tracker11.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.formatError(Thread.currentThread().getName(),e))
                .setFatal(isSilent)
                .build());

    }

    /**
     * Created when the activity object is constructed, before onCreate, so the same receiver
     * instance is registered and unregistered across resumes.
     */
    private BroadcastReceiver languageListReceiver = new LanguageListReceiver(this);

    /**
     * As a static nested class it holds no implicit reference to the activity. The WeakReference
     * lets the activity be collected, and any broadcast after that is ignored.
     */
    private static class LanguageListReceiver extends BroadcastReceiver{

        private final WeakReference<LanguageSkillsActivity> activityReference;

        public LanguageListReceiver(LanguageSkillsActivity context){

            activityReference = new WeakReference<LanguageSkillsActivity>(context);

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null){
                return;
            }

            final Bundle extras = intent.getExtras();
            final LanguageSkillsActivity actualActivity = activityReference.get();

            if(actualActivity == null){
                return;
            }

            // A broadcast without extras is ignored. The list read from the extras replaces
            // selectedLanguages outright, and showLanguages is then given that same list.
            if(extras != null){
                ArrayList languageList = (ArrayList) extras.getSerializable("com.galtevex.weyiandroid.customer.retrievedLanguageList");
                actualActivity.selectedLanguages = languageList;
                actualActivity.showLanguages(actualActivity.selectedLanguages);
            }
        }
    }

    private BroadcastReceiver languageRemovedReceiver = new LanguageRemovedReceiver(this);

    private static class LanguageRemovedReceiver extends BroadcastReceiver{

        private final WeakReference<LanguageSkillsActivity> activityReference;

        public LanguageRemovedReceiver(LanguageSkillsActivity context){

            activityReference = new WeakReference<LanguageSkillsActivity>(context);

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null){
                return;
            }

            final Bundle extras = intent.getExtras();
            final LanguageSkillsActivity actualActivity = activityReference.get();

            if(actualActivity == null){
                return;
            }

            // Only the presence of extras matters; their content is not read. Any removal
            // broadcast that carries extras starts a fresh fetch.
            if(extras == null){

                return;
            }

            actualActivity.skillsAdapterHelper.fetchClientLanguages();
        }
    }
}
