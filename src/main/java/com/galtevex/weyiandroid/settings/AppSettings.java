/*
 * Wraps the SharedPreferences file "Weyi" with typed getters and setters for flags, tokens,
 * registration ids, server address, language and region. It also starts network tasks that carry
 * this object's context and activity. Each setter writes through one shared editor and commits
 * before returning. Getters supply defaults when a key is absent; language defaults follow the
 * device locale and region defaults follow the device country.
 */
package com.galtevex.weyiandroid.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.api.BitmapLoaderTask;
import com.galtevex.weyiandroid.api.UiElementTask;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.listeners.BitmapListener;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.listeners.TaskListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSettings {
    private Context context;
    private Activity activity;
    SharedPreferences prefs;
    SharedPreferences appPrefs;
    SharedPreferences.Editor editor;
    private boolean ready;

    public boolean isWebserverEnabled() {
        // Reads as enabled when the key has never been written.
        return prefs.getBoolean("WEYIWebserver", true);
    }

    public void setWebserverEnabled(boolean b) {
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is not used here or in the other setters.
        editor.putBoolean("WEYIWebserver", b);
        editor.commit();
    }

    public boolean isInService() {
        return prefs.getBoolean("WEYIINSERVICE", false);
    }

    /**
     * All tutorial flags read as true until their setters store false.
     */
    public boolean isTutorialEnabled() {
        return prefs.getBoolean("WEYITutorialSetting", true);
    }

    public void setTutorialEnabled(boolean b) {
        editor.putBoolean("WEYITutorialSetting", b);
        editor.commit();
    }

    public boolean isDelicatedTutorialEnabled() {
        return prefs.getBoolean("WEYIDelicatedTutorialSetting", true);
    }

    public void setDelicatedTutorialEnabled(boolean b) {
        editor.putBoolean("WEYIDelicatedTutorialSetting", b);
        editor.commit();
    }

    public boolean isMtTutorialEnabled() {
        return prefs.getBoolean("WEYIMTTutorialSetting", true);
    }

    public void setMtTutorialEnabled(boolean b) {
        editor.putBoolean("WEYIMTTutorialSetting", b);
        editor.commit();
    }

    public boolean isDptTutorialEnabled() {
        return prefs.getBoolean("WEYIDPTTutorialSetting", true);
    }

    public void setDptTutorialEnabled(boolean b) {
        editor.putBoolean("WEYIDPTTutorialSetting", b);
        editor.commit();
    }

    /**
     * ready is set only for debug builds. appPrefs is a second
     * file named after the package.
     */
    private void initPreferences(Context ct) {
        // The context is kept for later system-service lookups and for every task this class
        // creates.
        this.context = ct;
        if (AppConfig.isDebugBuild(this.context)) {
            ready = true;
        }
        // MODE_PRIVATE limits the file to this app.
        prefs = this.context.getSharedPreferences("Weyi", Context.MODE_PRIVATE);
        appPrefs = this.context.getSharedPreferences(ct.getPackageName(), Context.MODE_PRIVATE);
        // One editor is reused by every setter, so each commit also flushes anything put earlier
        // and not yet committed.
        editor = prefs.edit();
    }

    public String getNotificationServerIp() {
        // Falls back to a fixed address when none has been stored.
        return prefs.getString("NOTIFICATIONSERVERIP", "203.0.113.10");
    }

    public String getRegistrationId() {
        return prefs.getString("weyi_registration_id", "");
    }

    public void setRegistrationId(String regId) {
        editor.putString("weyi_registration_id", regId);
        editor.commit();
    }

    public String getCurrentRegistrationId() {
        return prefs.getString("weyi_current_registration_id", "");
    }

    public void setCurrentRegistrationId(String regId) {
        editor.putString("weyi_current_registration_id", regId);
        editor.commit();
    }

    public void setUiElementVersion(int version) {
        editor.putInt("UIElementVersion", version);
        editor.commit();
    }

    /**
     * Returns 0 when no version has been stored, so any stored version compares higher.
     */
    public int getUiElementVersion() {
        return prefs.getInt("UIElementVersion", 0);
    }

    public void setApiUrl(String url) {
        editor.putString("APIurl", url);
        editor.commit();
    }

    public String getApiUrl() {
        return prefs.getString("APIurl", "https://us.api.example/API/");
    }

    /**
     * The four language fields are put together and saved in one commit.
     */
    public void setSystemLanguage(int id, String name, String code, boolean isAvailable) {
        editor.putInt("SystemLanguageId", id);
        editor.putString("SystemLanguageName", name);
        editor.putString("SystemLanguageCode", code);
        editor.putBoolean("SystemLanguageAvailable", isAvailable);
        editor.commit();
    }

    /**
     * The default depends on the current default locale. Exactly Locale.CHINA (zh_CN) or
     * Locale.CHINESE (zh) gives 2; anything else, including zh_TW, gives 1. A stored value always
     * takes precedence.
     */
    public int getSystemLanguageId() {
        int defaultId = 1;
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE))
            defaultId = 2;
        return prefs.getInt("SystemLanguageId", defaultId);
    }

    /**
     * Uses the same locale test as getSystemLanguageId to pick the default name.
     */
    public String getSystemLanguageName() {
        String defaultName = "English";
        Locale l = Locale.getDefault();
        if (l.equals(Locale.CHINA) || l.equals(Locale.CHINESE))
            defaultName = "简体中文";
        return prefs.getString("SystemLanguageName", defaultName);
    }

    /**
     * Same locale test again: the default is zh-CN for those two locales and en otherwise.
     */
    public String getSystemLanguageCode() {
        String defaultCode = "en";
        Locale l = Locale.getDefault();
        if (l.equals(Locale.CHINA) || l.equals(Locale.CHINESE))
            defaultCode = "zh-CN";
        return prefs.getString("SystemLanguageCode", defaultCode);
    }

    public void setRegion(int id, String code, String name, String abbr) {
        editor.putInt("RegionId", id);
        editor.putString("RegionCode", code);
        editor.putString("RegionName", name);
        editor.putString("RegionAbbreviation", abbr);
        editor.commit();
    }

    /**
     * Region defaults look only at the country code, case-insensitively. CN gives 44; anything
     * else, including an empty country, gives 222.
     */
    public int getRegionId() {
        int defaultId = 222;
        String country = Locale.getDefault().getCountry();
        if (country.equalsIgnoreCase("CN"))
            defaultId = 44;
        return prefs.getInt("RegionId", defaultId);
    }

    public String getRegionCode() {
        // Same country test: the default is +86 for CN and +1 otherwise.
        String defaultCode = "+1";
        String country = Locale.getDefault().getCountry();
        if (country.equalsIgnoreCase("CN"))
            defaultCode = "+86";
        return prefs.getString("RegionCode", defaultCode);
    }

    public String getRegionAbbreviation() {
        String defaultAbbr = "US";
        String country = Locale.getDefault().getCountry();
        if (country.equalsIgnoreCase("CN"))
            defaultAbbr = "CN";
        return prefs.getString("RegionAbbreviation", defaultAbbr);
    }

    public void setToken(String token) {
        editor.putString("Token", token);
        editor.commit();
    }

    public String getToken() {
        return prefs.getString("Token", "");
    }

    public void setTrialToken(String token) {
        editor.putString("TrialToken", token);
        editor.commit();
    }

    public String getTrialToken() {
        return prefs.getString("TrialToken", "");
    }

    public void setTrial(Boolean trial) {
        editor.putBoolean("Trial", trial);
        editor.commit();
    }

    public boolean isTrial() {
        // Reads as a trial until false is stored.
        return prefs.getBoolean("Trial", true);
    }

    public void setAllowedTrialCount(int count) {
        editor.putInt("AllowedTrialCnt", count);
        editor.commit();
    }

    public int getAllowedTrialCount() {
        return prefs.getInt("AllowedTrialCnt", 0);
    }

    public boolean isFacebookSupported() {
        // Hard-coded result that does not read any stored preference.
        return false;
    }

    public void setFacebookRegistration(boolean isFacebookReg) {
        editor.putBoolean("FacebookRegistration", isFacebookReg);
        editor.commit();
    }

    public boolean isFacebookRegistration() {
        return prefs.getBoolean("FacebookRegistration", false);
    }

    public String getDeviceIdentifier() {
        // getDeviceId needs the READ_PHONE_STATE permission and can return null.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wifi sets the starting value and mobile can only raise it to true, so either link being
        // connected or connecting yields true.
        boolean connected;

        // a network type the device lacks is reported as null
        if (wifi != null && wifi.isConnectedOrConnecting()) {
            connected = true;
            FileLogger.getInstance().log("Wifi Present.", 'i', "App-DataController.", false);
        } else {
            connected = false;
            FileLogger.getInstance().log("Wifi not connected.", 'i', "App-DataController.", false);
        }
        if (mobile != null && mobile.isConnectedOrConnecting()) {
            connected = true;
            FileLogger.getInstance().log("Mobile Present.", 'i', "App-DataController.", false);
        } else {
            FileLogger.getInstance().log("Mobile not connected.", 'i', "App-DataController.", false);
        }
        return connected;
    }

    /**
     * Each request method builds a new ApiRequestTask with this object's context and activity and
     * starts it with execute. The response reaches the caller only through the listener.
     */
    public void sendGetRequest(ResponseListener listener, String urlPart) {
        ApiRequestTask task = new ApiRequestTask(context, activity, listener, HttpMethod.GET, urlPart, false);
        task.execute();
    }

    public void sendPostRequest(ResponseListener listener, String urlPart, JSONObject json) {
        ApiRequestTask task = new ApiRequestTask(context, activity, listener, HttpMethod.POST, urlPart, false);
        task.setJsonBody(json);
        task.execute();
    }

    public void sendPostRegistration(ResponseListener listener, String urlPart, JSONObject json) {
        // Identical to sendPostRequest except that it uses the POSTREGISTRATION method constant.
        ApiRequestTask task = new ApiRequestTask(context, activity, listener, HttpMethod.POSTREGISTRATION, urlPart, false);
        task.setJsonBody(json);
        task.execute();
    }

    public void sendPostArrayRequest(ResponseListener listener, String urlPart, JSONArray json) {
        // Same as sendPostRequest, but the body is a JSON array.
        ApiRequestTask task = new ApiRequestTask(context, activity, listener, HttpMethod.POST, urlPart, false);
        task.setJsonArrayBody(json);
        task.execute();
    }

    public void sendPutRequest(ResponseListener listener, String urlPart, JSONObject json) {
        ApiRequestTask task = new ApiRequestTask(context, activity, listener, HttpMethod.PUT, urlPart, false);
        task.setJsonBody(json);
        task.execute();
    }

    public void sendRequestWithCallback(TaskListener listener, String filename) {
        UiElementTask task = new UiElementTask(context, activity, listener, filename);
        task.execute();
    }

    public void downloadFile(BitmapListener listener, URL f) {
        // Unlike the request tasks, the bitmap loader is given no activity.
        BitmapLoaderTask task = new BitmapLoaderTask(context, listener, f, false);
        task.execute();
    }

    /**
     * initPreferences must run here, because every getter, setter and task method dereferences
     * prefs, editor or context.
     */
    public AppSettings(Context context, Activity a) {
        activity = a;
        initPreferences(context);
    }
}
