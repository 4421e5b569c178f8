/*
 * Runs the account lifecycle against the API: trial, market activation, registration and its
 * cancel, login (password or Facebook), logout, password reset, mobile number confirmation and UI
 * element updates. Most public methods build a path and a JSON body, often show the progress
 * circle, and hand both to the AppSettings client along with a listener object that gets the reply
 * later. Listeners in the same package call back into this instance through its package-private
 * fields (apiClient, context, activity, debug, languageListReceived) and helpers such as
 * applyNewUrl, updateUserFromJson and logError. Results arrive asynchronously, so methods that
 * return a boolean return true right away. navigateTo turns a status code into the next screen and
 * finishes the current activity.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.CodeVerificationActivity;
import com.galtevex.weyiandroid.LanguageSkillsActivity;
import com.galtevex.weyiandroid.MainHomeActivity;
import com.galtevex.weyiandroid.ProfileActivity;
import com.galtevex.weyiandroid.RegisterActivity;
import com.galtevex.weyiandroid.SplashActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.chat.StringUtils;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class to administrate the user's account: trial, registration, login and password reset
 *
 */
public class AccountManager {

    /**
     * Application or activity context used to build intents, read resources and open the local
     * stores; the activity below starts screens and hosts the progress circle.
     */
    Context context;
    Activity activity;
    int status;
    /**
     * Analytics tracker taken from the application; logError sends exception hits through it, and
     * CrashReporter gets it when installed.
     */
    private Tracker tracker;

    /**
     * Communication instance with the API
     */
    AppSettings apiClient;
    /**
     * Used for saveProfile and for decoding the blank thumbnail values that updateUserFromJson
     * compares against.
     */
    private ImageUtils sessionStore;
    /**
     * Null when the activity layout has no custom_progress_circle view; showProgress and
     * hideProgress check for that.
     */
    private ProgressBar progressBar;
    int attempt;
    int maxAttempts;
    /**
     * Fills the stored thumbnail in updateUserFromJson whenever the stored one is blank.
     */
    private Bitmap profilePicture;
    /**
     * Set to true by TrialCallback when a reply holds a non-empty LanguageList; nothing in this
     * class sets it back to false.
     */
    Boolean languageListReceived = false;
    private int requestCount = 0;

    String countryCode = "";
    String serverUrl = "";
    /**
     * When non-null and not equal, ignoring case, to the stored email, updateUserFromJson clears
     * the stored thumbnail so the old user's picture is not kept.
     */
    String previousLogin = null;
    /**
     * Name written to the stored customer when a reply has no Name value.
     */
    String fallbackName = null;

    /**
     * Flag for Debugging
     */
    boolean debug;


    /**
     * Constructor of AccountManager class
     * @param context
     * @param activity
     */
    public AccountManager(Context context, Activity activity) {
        /*
         * Get the tracker from the Application (AnalyticsApplication)
         */
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        // The cast requires the application class to be AnalyticsApplication; any other
        // Application type throws ClassCastException here.
        this.tracker = application.getTracker();

        // Add the crash reporter for the account manager
        // (Crash reporter gets the original one so we can go on chaining)
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            // The instanceof check stops each new AccountManager from wrapping the handler again;
            // CrashReporter gets the current default handler so it can pass the crash along after
            // reporting it.
            final Thread.UncaughtExceptionHandler crashHandler = new CrashReporter(this.tracker,
                    Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        this.context = context;
        this.activity = activity;
        // Each AccountManager owns its own AppSettings client, and every request in this class
        // goes through it.
        this.apiClient = new AppSettings(this.context, this.activity);
        this.sessionStore = new ImageUtils(this.context);

        // debug stays false outside debug builds; it turns on extra file logging and picks which
        // built-in UI element version requestUiElements seeds.
        if (AppConfig.isDebugBuild(this.context)) {
            debug = true;
        }

        // Looked up in the given activity at construction, so the activity must have set its
        // content view first or the bar stays null.
        progressBar = (ProgressBar) this.activity.findViewById(R.id.custom_progress_circle);

        this.attempt = 1;
        this.maxAttempts = 1;
    }

    /**
     * Request a Trial
     */
    public void requestTrial() {
        // get country code from Locale and also from the network through TelephonyManager
        String simCountryCode;
        String activeCountryCode;
        String localeCountryCode = this.context.getResources().getConfiguration().locale.getCountry();
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        simCountryCode = telephonyManager.getNetworkCountryIso();
        // Prefers the network country ISO and falls back to the locale country when the network
        // reports null or empty, e.g. network "" with locale "DE" sends "DE".
        if(simCountryCode != null && !simCountryCode.equalsIgnoreCase("")) {
            activeCountryCode = simCountryCode;
        } else {
            activeCountryCode = localeCountryCode;
        }
        Log.i("ACMETrial", localeCountryCode + "++++" + simCountryCode);

        String getPath = "Client/Trial/" + this.apiClient.getSystemLanguageId();
        final JSONObject jsonObject = new JSONObject();

        try {
            JSONObject authObj = new JSONObject();

            jsonObject.put("DeviceTypeCodeId", 2);
            // accumulate on a new key acts like put, and put returns authObj itself, so the body
            // becomes {"DeviceTypeCodeId":2,"AndroidDevice":{"AndroidDeviceToken":<device id>}}
            // plus CountryCode.
            jsonObject.accumulate("AndroidDevice", authObj.put("AndroidDeviceToken", this.apiClient.getDeviceIdentifier()));

            if(activeCountryCode != null) {
                jsonObject.put("CountryCode", activeCountryCode);
            }
        } catch (JSONException e) {
            // JSON errors are only logged; the request is still sent with the fields added before
            // the failure.
            logError(e, null, false, false);
        }

        // TrialCallback stores the trial count and token from the reply and reports the outcome by
        // local broadcast.
        this.apiClient.sendPostRequest(new TrialCallback(this, getPath), getPath, jsonObject);
    }

    /**
     * Activate the device for the General market
     */
    public void activateMarket() {
        final JSONObject data = new JSONObject();
        try {
            JSONObject obj = new JSONObject();

            data.put("marketCode", "General");
            data.put("deviceCode", this.apiClient.getDeviceIdentifier());
            data.put("deviceTypeId", 2);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }
        String path = "Client/Device/MarketActivation";
        // Body is {"marketCode":"General","deviceCode":<device id>,"deviceTypeId":2};
        // TrialPostListener handles the reply.
        this.apiClient.sendPostRequest(new TrialPostListener(this), path, data);
    }

    /**
     * Check whether Language List is received or not
     * @return
     */
    public boolean getLanguageListReceived() {
        return this.languageListReceived;
    }

    /**
     * Send the client info request to the API
     */
    public void requestClientInfo() {
        this.apiClient.sendGetRequest(new ClientStatusListener(this), "Client");
    }

    /**
     * Send the Web Server List request to the API
     */
    public void requestWebServerList() {
        String localeCountryCode = this.context.getResources().getConfiguration().locale.getCountry();
        String simCountryCode;

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        simCountryCode = telephonyManager.getNetworkCountryIso();
        // Same country fallback as requestTrial, written the other way round; the chosen country
        // goes to the listener, not into the path.
        if(simCountryCode == null || simCountryCode.equalsIgnoreCase("")) {
            simCountryCode = localeCountryCode;
        }
        // The list id in the path is always "0".
        this.apiClient.sendGetRequest(new WebServerListListener(this, simCountryCode), "Client/WebServerList/" + "0");
    }

    /**
     * Send the UI Element request to the API
     */
    public void requestUiElements() {
        final int defaultElementVersion = 8265;
        final int fallbackElementVersion = 8227;

        int lUiElementVersion = 0;
        String lGetPath;

        // A stored version of 0 means none has been saved yet; the first call stores one of two
        // built-in versions, chosen by debug, and later calls reuse the stored value. Example:
        // debug build, stored 0, so 8265 is saved and the path becomes
        // UIElement/Client/Android/8265.
        lUiElementVersion = this.apiClient.getUiElementVersion();
        if ((lUiElementVersion == 0) && this.debug) {
            this.apiClient.setUiElementVersion(defaultElementVersion);
            lUiElementVersion = defaultElementVersion;
        }
        else if ((lUiElementVersion == 0) && !this.debug) {
            this.apiClient.setUiElementVersion(fallbackElementVersion);
            lUiElementVersion = fallbackElementVersion;
        }

        lGetPath = "UIElement/Client/Android/" + lUiElementVersion;

        // The listener gets the same path so it can refer to the request it answers.
        this.apiClient.sendGetRequest(new UIElementUpdateListener(this, lGetPath), lGetPath);
    }

    /**
     * Merge the UI element reply (null: seed from the bundled asset) into the label files
     */
    void handleUiUpdateResponse(String response) {
        // The raw reply, possibly null, goes back through apiClient with UIElementFilesListener as
        // the callback that writes the label files.
        this.apiClient.sendRequestWithCallback(new UIElementFilesListener(this), response);
    }

    /**
     * Shows the progress circle, posts the registration and returns true at once; RegisterListener
     * gets the credentials, phone data and phoneCountryCode (which is not in the body) to handle
     * the reply.
     */
    public boolean register(String emailAddress, String phoneCountryCode, String phoneNumber, String password, int phoneRegionId) {
        showProgress();
        Boolean registrationRequest = true;
        String getPath;

        // get country code from Locale and also from the network through TelephonyManager
        String simCountryCode;
        String localeCountryCode = this.context.getResources().getConfiguration().locale.getCountry();
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        simCountryCode = telephonyManager.getNetworkCountryIso();
        if(simCountryCode == null || simCountryCode.equalsIgnoreCase("")) {
            simCountryCode = localeCountryCode;
        }

        getPath = "Client/RegisterAndroid/" + this.apiClient.getSystemLanguageId();
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Email", emailAddress);
            jsonObject.put("RegionId", phoneRegionId);
            jsonObject.put("MobilePhone", phoneNumber);
            jsonObject.put("Password", password);
            // CountryCode is the network or locale country worked out above, not the
            // phoneCountryCode argument.
            jsonObject.put("CountryCode", simCountryCode);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        // Uses sendPostRegistration rather than sendPostRequest.
        this.apiClient.sendPostRegistration(new RegisterListener(this, getPath, emailAddress, password, phoneNumber, phoneCountryCode, phoneRegionId),
                getPath, jsonObject);

        return registrationRequest;
    }

    /**
     * Resets the device to trial mode locally, closes any open home screen and posts the cancel;
     * returns true without waiting for the reply.
     */
    public boolean cancelRegistration() {
        String getPath;
        Boolean cancelRegistration = true;

        // clear Token and Session
        this.apiClient.setTrial(true);
        // Trial mode with an empty trial token means the next trial reply is allowed to store a
        // new token, since TrialCallback only adopts a token when none is stored.
        this.apiClient.setTrialToken("");

        JsonFileStore jsonStore = new JsonFileStore(this.context, true);
        // Cached JSON data and text block files belong to the account being dropped, so both are
        // cleared before the cancel request goes out.
        jsonStore.clearCache();
        TextBlockCache textBlockCache = new TextBlockCache(this.context, true);
        textBlockCache.clearFiles();
        // Unlike logout, the home screen is finished even when it is the activity that made this
        // call.
        if (MainHomeActivity.getInstance() != null) {
            MainHomeActivity.getInstance().finish();
        }

        // Empty Json as request body
        final JSONObject jsonObject = new JSONObject();

        getPath = "Client/RegisterCancel";
        // The request body is an empty JSON object {}.
        this.apiClient.sendPostRequest(new CancelRegistrationListener(this), getPath, jsonObject);

        return cancelRegistration;
    }
    /**
     * Login Request
     * @param username
     * @param password
     */
    public void login(String username, String password) {
        showProgress();
        String getPath;

        getPath = "Client/Login/" + this.apiClient.getSystemLanguageId();
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Email", username);
            jsonObject.put("Password", password);
            // SupportNewUrl is always sent as true next to the credentials.
            jsonObject.put("SupportNewUrl", true);

        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        // SignInCallback also gets the username and password along with the path, for use when the
        // reply arrives.
        this.apiClient.sendPostRequest(new SignInCallback(this, getPath, username, password), getPath, jsonObject);
    }

    /**
     * login use facebook account
     * @param username
     * @param email
     * @param profilePictureUrl
     */
    public void loginFacebook(String username, String email, URL profilePictureUrl) {
        showProgress();
        String getPath;

        // Only Email goes into the body; the display name and picture URL go to
        // FacebookSignInCallback.
        getPath = "Client/LoginFacebook/" + this.apiClient.getSystemLanguageId();
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Email", email);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        this.apiClient.sendPostRequest(new FacebookSignInCallback(this, getPath, username, email, profilePictureUrl), getPath, jsonObject);
    }

    /**
     * A sign-in was accepted (its reply stored the token and left trial mode): fetch the client's
     * profile into the stored customer
     */
    public void finishSignin() {
        // Refreshing client info is the only step taken after a sign-in.
        requestClientInfo();
    }

    public void logout() {
        Boolean logoutRequest = true;
        String getPath;

        // clear Token and Session
        this.apiClient.setTrial(true);
        // Same local reset as cancelRegistration: back to trial mode with no trial token, then the
        // cached JSON and text files are cleared.
        this.apiClient.setTrialToken("");

        JsonFileStore jsonStore = new JsonFileStore(this.context, true);
        jsonStore.clearCache();
        TextBlockCache textBlockCache = new TextBlockCache(this.context, true);
        textBlockCache.clearFiles();
        // A home screen that signs out itself (session expired) shows the login warning first
        // and closes through that dialog.
        if (MainHomeActivity.getInstance() != null && MainHomeActivity.getInstance() != this.activity) {
            MainHomeActivity.getInstance().finish();
        }

        // Empty Json as request body
        final JSONObject jsonObject = new JSONObject();
        getPath = "Client/Logout/";
        // Posts an empty body to the logout path, which ends with a slash; SignOutCallback handles
        // the reply.
        this.apiClient.sendPostRequest(new SignOutCallback(this), getPath, jsonObject);
    }

    /**
     * Set the paramaters to sent to server to reset password
     * @param email
     * @param notificationOptionID
     */
    public void requestPasswordReset(String email, int notificationOptionID) {
        showProgress();
        Boolean passwordResetRequest = true;
        String getPath;

        getPath = "Client/PasswordResetRequest/" + this.apiClient.getSystemLanguageId();
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Email", email);
            // The chosen notification option goes out as NotificationOptionCodeId, with
            // SupportNewUrl set to true as in login.
            jsonObject.put("NotificationOptionCodeId", notificationOptionID);
            jsonObject.put("SupportNewUrl", true);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        // The listener keeps the email and option id along with the path.
        this.apiClient.sendPostRequest(new PasswordResetRequestCallback(this, getPath, email, notificationOptionID),
                getPath, jsonObject);
    }

    /**
     * Reset Password
     * @param requestID
     * @param verificationCode
     * @param newPassword
     */
    public void resetPassword(int requestID, String verificationCode, String newPassword) {
        showProgress();
        Boolean passwordResetRequest = true;
        String getPath;

        getPath = "Client/PasswordReset/" + this.apiClient.getSystemLanguageId();
        final JSONObject jsonObject = new JSONObject();

        try {
            // requestID comes from an earlier password reset request; the new password is sent
            // under the key Pwd.
            jsonObject.put("PwdResetRequestId", requestID);
            jsonObject.put("VerificationCode", verificationCode);
            jsonObject.put("Pwd", newPassword);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        this.apiClient.sendPostRequest(new PasswordResetCallback(this, getPath),
                getPath, jsonObject);
    }

    /**
     * Validate Mobile Number
     * @param mobileNumber
     * @param parentIsBaseActivity
     */
    public void validateMobileNumber(String mobileNumber, boolean parentIsBaseActivity) {
        String getPath;
        getPath = "Client/MobileNumber/Validate";
        final JSONObject jsonObject = new JSONObject();
        // The body is empty; the number is given only to the listener.
        this.apiClient.sendPostRequest(new VerificationCodeRequestCallback(this, mobileNumber), getPath, jsonObject);

        // The request is sent first, but unless the caller is the base activity the code screen
        // opens right away without waiting for the reply, with the number under extra "1004".
        if (!parentIsBaseActivity) {
            Intent goToNextActivity = new Intent(this.context, CodeVerificationActivity.class);
            goToNextActivity.putExtra("1004", mobileNumber);
            activity.startActivity(goToNextActivity);
        }
    }

    /**
     * Confirm the Mobile Number
     * @param verificationCode
     */
    public void confirmMobileCode(String verificationCode) {
        showProgress();
        String getPath;

        // Check if Verification code is missing
        if (StringUtils.isEmpty(verificationCode)) {
            Intent intent = new Intent(this.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources()
                    .getString(R.string.code_verification_7)));
            activity.startActivity(intent);
            hideProgress();

        } else {
            getPath = "Client/MobileNumber/Confirm";
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ValidationCode", verificationCode);
            } catch (JSONException e) {
                logError(e, null, false, false);
            }
            // Confirmation uses PUT, not POST.
            this.apiClient.sendPutRequest(new ConfirmCodeListener(this), getPath, jsonObject);
        }
    }

    /**
     * Complete the registration
     */
    public void completeRegistration() {
        String getPath;
        getPath = "Client/Register/Done";
        final JSONObject jsonObject = new JSONObject();

        // Marks registration done with a PUT and an empty body; RegistrationDoneListener handles
        // the reply.
        this.apiClient.sendPutRequest(new RegistrationDoneListener(this), getPath, jsonObject);
    }

    // save the user's profile
    void saveUser(SessionInfo userInfo) {
        // Profile storage goes to the ImageUtils instance made in the constructor.
        this.sessionStore.saveProfile(userInfo);
    }


    /**
     * Getting Status of registration
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * Redirect to the intended page
     * @param status
     */
    public void navigateTo(int status) {
        // The stored customer is loaded first so case 2 can pass its mobile number; if loading
        // fails it is logged and profile stays a fresh SessionInfo.
        CustomerPrefs preferences = new CustomerPrefs(this.context);
        SessionInfo profile = new SessionInfo();
        try {
            profile = preferences.loadCustomer();
        } catch (Exception exception) {
            logError(exception, null, false, false);
        }

        Intent intent;
        // 0 and any unknown code go to the splash, 1 to register, 2 to code verification with the
        // mobile under "1004", 3 to profile, 4 to language skills, and 997, 998 and 999 all go to
        // the home screen with SINGLE_TOP. Every case finishes the current activity.
        switch (status) {
            case 0:
                intent = new Intent(this.context, SplashActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 1:
                intent = new Intent(this.context, RegisterActivity.class);
                activity.startActivity(intent);

                activity.finish();
                break;
            case 2:
                intent = new Intent(this.context, CodeVerificationActivity.class);
                intent.putExtra("1004", profile.mobile);
                activity.startActivity(intent);

                activity.finish();
                break;
            case 3:
                intent = new Intent(this.context, ProfileActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 4:
                intent = new Intent(this.context, LanguageSkillsActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 997:
                intent = new Intent(this.context, MainHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 998:
                intent = new Intent(this.context, MainHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 999:
                intent = new Intent(this.context, MainHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                intent = new Intent(this.context, SplashActivity.class);
                activity.startActivity(intent);
                activity.finish();
        }
    }

    /**
     * Returns true only when AdditionalInfo, once trimmed, starts with the API host prefix; that
     * text then becomes the API URL. A missing key is logged as a JSONException and gives false.
     */
    boolean applyNewUrlFromJson(JSONObject responseJsonObject) {

        boolean result = false;

        try {

            String additionalInfo = responseJsonObject.get("AdditionalInfo").toString();

            // AdditionalInfo must be at least two characters long; a shorter value makes substring
            // throw StringIndexOutOfBoundsException, which only JSONException handling does not
            // catch. prefix is used only in the debug log.
            String prefix = additionalInfo.substring(0, additionalInfo.length() - 2);
            if (debug) {
                FileLogger.getInstance().log("AdditionalInfo is: " + additionalInfo +
                        " Prefix is: " + prefix, 'i', "Acme-AcmeLogin......", false);
            }

            String url = "";

            // Trimming comes before the prefix test, so surrounding spaces do not block a match.
            url = additionalInfo.trim();
            // Any other text is a message for the user, not an address for the API.
            if (!url.startsWith("https://www.api-host.example/")) {
                return false;
            }
            if (debug) {
                FileLogger.getInstance().log("Prefix matched 'https://www.api-host.example', setting new API Url to: " + url +
                        " Attempt: " + this.attempt, 'i', "Acme-AcmeLogin......", false);
            }

            this.apiClient.setApiUrl(url);
            result = true;

        } catch (JSONException jsException) {
            logError(jsException, null, false, false);
        }

        return result;

    }

    /**
     * Unlike applyNewUrlFromJson there is no prefix test: any string becomes the API URL and the
     * result is always true. The same two-character minimum applies because of the substring
     * below.
     */
    final boolean applyNewUrl(String additionalInfo) {

        String prefix = additionalInfo.substring(0, additionalInfo.length() - 2);
        if (debug) {
            FileLogger.getInstance().log("AdditionalInfo is: " + additionalInfo +
                    " Prefix is: " + prefix, 'i', "Acme-AcmeLogin......", false);
        }

        String url = "";

        url = additionalInfo.trim();
        if (debug) {
            FileLogger.getInstance().log("Prefix matched 'https://www.api-host.example', setting new API Url to: " + url +
                    " Attempt: " + this.attempt, 'i', "Acme-AcmeLogin......", false);
        }

        this.apiClient.setApiUrl(url);
        return true;
    }

    /**
     * Merges a reply into the stored customer: loads it, overwrites only the fields the reply has
     * as non-null, and saves it back. If the load fails, a fresh SessionInfo is filled and saved
     * instead.
     */
    void updateUserFromJson(JSONObject responseJsonObject) {
        SessionInfo userInfo = new SessionInfo();

        CustomerPrefs preferences = new CustomerPrefs(this.context);
        try {
            userInfo = preferences.loadCustomer();
        } catch (Exception exception) {
            logError(exception, null, false, false);
        }

        try {
            // reset the profile picture if the user changes
            if (previousLogin != null && !previousLogin.equalsIgnoreCase(userInfo.email)) {
                userInfo.setThumbnail(null);
            }

            if (!responseJsonObject.isNull("Id")) {
                userInfo.setId(responseJsonObject.getInt("Id"));
            }

            // take the user name from the Json object, else the fallback name
            if (!responseJsonObject.isNull("Name")) {
                userInfo.setName(responseJsonObject.getString("Name"));
            } else if (fallbackName != null) {
                userInfo.setName(fallbackName);
            }

            // A thumbnail counts as blank when it is null or equal to the decoded "" or " " value;
            // then profilePicture replaces it, even if that is null too.
            if (userInfo.thumbnail == null || userInfo.thumbnail.equals(sessionStore.decodeBase64("")) ||
                    userInfo.thumbnail.equals(sessionStore.decodeBase64(" "))) {
                userInfo.setThumbnail(this.profilePicture);
            }

            if (!responseJsonObject.isNull("Email")) {
                userInfo.setEmail(responseJsonObject.getString("Email"));
            }
            if (!responseJsonObject.isNull("RegionId")) {
            }
            if (!responseJsonObject.isNull("RegionCode")) {
            }
            if (!responseJsonObject.isNull("MobilePhone")) {
                userInfo.setPhoneNumber(responseJsonObject.getString("MobilePhone"));
            }

            if (!responseJsonObject.isNull("Password")) {
                userInfo.setPassword(responseJsonObject.getString("Password"));
            }

            if (!responseJsonObject.isNull("FacebookEmail")) {
            }
            if (!responseJsonObject.isNull("StatusCodeId")) {
            }
            if (!responseJsonObject.isNull("Status")) {
            }
            if (!responseJsonObject.isNull("RegistrationStatusCodeId")) {
            }
            // Saved inside the try, so a JSONException from a wrong-typed field skips the save and
            // keeps the earlier stored customer.
            preferences.saveCustomer(userInfo);
        } catch (JSONException e) {
            logError(e, null, false, false);
        } catch (Exception e1) {
            logError(e1, null, false, false);
        }
    }


    /**
     * Response hook of the request callbacks; does nothing
     * @param responseCode
     * @param response
     * @param url
     * @param method
     */
    void onResponse(int responseCode, String response, String url, HttpMethod method) {

    }

    /**
     * Does nothing when the activity has no progress bar.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.animate();
        }
    }

    final void hideProgress() {
        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    /**
     * Picks the log text: no extra info (null, "" or " ") logs the exception message; extra info
     * with continued false logs the extra text instead; continued true logs both. Every call
     * either way sends an analytics exception hit marked with fatal.
     */
    void logError(Exception exception, String additionalInfo, boolean continued, boolean fatal) {

        if ((additionalInfo == null) || additionalInfo.equalsIgnoreCase("") || additionalInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(),
                    'e', "Acme-AcmeLogin......", true);
        } else {
            if (!continued) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exception) + ": " + additionalInfo,
                        'e', "Acme-AcmeLogin......", true);
            }
            else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() +
                        "\n(CONT): " + additionalInfo, 'e', "Acme-AcmeLogin......", true);
            }
        }
        this.tracker.send(
                new HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), exception))
                .setFatal(fatal)
                .build());
    }
}
