/*
 * Keeps per-language label files in the app's private storage, each named after a
 * SystemLanguageCode plus ".json". Given a message, the task parses it, requires UIElementVersion
 * and ItemList, and merges each item's ElementKey and ElementValue into the matching file. Missing
 * files are first created from a bundled asset, and the version is recorded only if the update
 * succeeded. Without a message it rebuilds all files from the bundled asset unless the stored
 * version is already newer. The asset is picked by debug build and by whether the package name
 * contains "provider", and the listener gets progress 100 and onComplete when the task ends.
 */
package com.galtevex.weyiandroid.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.JsonBuilder;
import com.galtevex.weyiandroid.listeners.TaskListener;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiElementTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private Activity activity;
    private TaskListener listener;
    private AppSettings elementStore;
    private String message;
    /**
     * Set by parseMessage. validateJson then fills itemList and elementVersion from it, so the
     * update methods may only run after validateJson returned true.
     */
    private JSONObject messageJson;
    private JSONArray itemList;

    private Tracker tracker;
    private boolean verbose;

    /**
     * Version taken from the message; it is stored in settings only after a successful update.
     */
    private int elementVersion;

    public UiElementTask(Context httpContext, Activity httpActivity, TaskListener httpListener, String httpMessage) {
        tracker = ((AnalyticsApplication) httpContext.getApplicationContext()).getTracker();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), httpContext.getApplicationContext()));
        }
        this.context = httpContext;
        this.activity = httpActivity;
        // Holds the stored UI element version, which decides whether the bundled asset is applied
        // again.
        this.elementStore = new AppSettings(httpContext, httpActivity);
        this.listener = httpListener;
        this.message = httpMessage;

        // verbose is true only for debug builds; it enables the info logging below and selects the
        // test assets instead of the release ones.
        if(AppConfig.isDebugBuild(httpContext)) {
            this.verbose = true;
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns false when the message is invalid or an update failed. The no-message path always
     * returns true, even when reading the asset failed.
     */
    protected Boolean doInBackground(String... params) {
        Boolean result = false;
        if (message != null) {
            parseMessage();

            if (validateJson()) {
                // A single item takes the single path. With zero items, updateSingleEntry's get(0)
                // throws a JSONException that it catches, and it returns false, so an empty
                // ItemList leaves the version unchanged.
                if (itemList.length() > 1) {
                    // Update Each LanguageCode File
                    result = updateMultipleEntries();
                } else {
                    // Only Update the one....
                    result = updateSingleEntry();
                }
            }

            // A failed update leaves the old version stored, so the same message can be applied
            // again later.
            if(result) {
                elementStore.setUiElementVersion(elementVersion);
            }
        } else {
            InputStream is;
            String jsonString;
            boolean result1 = Boolean.valueOf(false);
            String fileToGet = "";
            String packageName = context.getPackageName();

            // Picks the asset and skips all work when the stored version is greater than the
            // number used here. For example, in a release build of a package without "provider", a
            // stored 8300 returns at once, while a stored 8227 is not greater and every file is
            // rewritten.
            if (verbose) {
                if (packageName.contains("provider")) {
                    fileToGet = "uielement_apitest_provider_8257.json";
                    if (elementStore.getUiElementVersion() > 8257) {
                        return true;
                    }
                } else {
                    fileToGet = "uielement_apitest_client_8265.json";
                    if (elementStore.getUiElementVersion() > 8265) {
                        return true;
                    }
                }
            } else {
                if (packageName.contains("provider")) {
                    fileToGet = "uielement_api_provider_8245.json";
                    if (elementStore.getUiElementVersion() > 8245) {
                        return true;
                    }
                } else {
                    fileToGet = "uielement_api_client_8227.json";
                    if (elementStore.getUiElementVersion() > 8227) {
                        return true;
                    }
                }
            }

            try {
                is = context.getAssets().open(fileToGet);
                // The buffer is sized from available() and filled by one read, then decoded as
                // UTF-8.
                byte[] buff = new byte[is.available()];
                is.read(buff);
                is.close();
                jsonString = new String(buff, "UTF-8");
                JSONObject currentJson = new JSONObject(jsonString);
                JSONObject languageLabels = new JSONObject();

                JSONArray itemListArray = currentJson.getJSONArray("ItemList");
                ArrayList<String> languageCodes = new ArrayList<String>();
                // The first pass collects each distinct language code, compared exactly, in the
                // order first seen.
                for (int i = 0; i < itemListArray.length(); i++) {
                    JSONObject currentJsonObject = itemListArray.getJSONObject(i);
                    String tmpLanguageCode = currentJsonObject.getString("SystemLanguageCode");
                    if (!languageCodes.contains(tmpLanguageCode)) {
                        languageCodes.add(tmpLanguageCode);
                    }
                }

                // The second pass builds one object per code from all items whose code matches
                // ignoring case, and a repeated ElementKey keeps the last value. Each file is
                // written whole, so labels merged into it earlier are replaced by the asset's.
                for (String tmpLanguageCode : languageCodes) {
                    languageLabels = new JSONObject();
                    for (int i = 0; i < itemListArray.length(); i++) {
                        JSONObject currentJsonObject = itemListArray.getJSONObject(i);
                        if (currentJsonObject.getString("SystemLanguageCode").equalsIgnoreCase(tmpLanguageCode)) {
                            languageLabels.put(currentJsonObject.getString("ElementKey"), currentJsonObject.getString("ElementValue"));
                        }
                    }

                    String fName = tmpLanguageCode + ".json";
                    writeFile(languageLabels, fName);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                logError(ex, "Unable to Validate JSON", true, false);
            }

            // The stored version matches the asset chosen above even if that asset could not be
            // read, so the next run without a message returns early.
            if (verbose) {
                if (packageName.contains("provider")) {
                    elementStore.setUiElementVersion(8257);
                } else {
                    elementStore.setUiElementVersion(8265);
                }
            } else {
                if (packageName.contains("provider")) {
                    elementStore.setUiElementVersion(8245);
                } else {
                    elementStore.setUiElementVersion(8227);
                }
            }

            result = true;
        }

        return result;
    }

    protected void onProgressUpdate(Integer... progress) {

    }

    protected void onPostExecute(Boolean result) {
        finishUpdate(result);
    }

    /**
     * The result is not used: the listener is told 100 and onComplete whether or not the update
     * succeeded, and it must not be null.
     */
    protected void finishUpdate(Boolean result) {
        super.onPostExecute(result);
        listener.onProgress(100);
        listener.onComplete();
    }

    private void parseMessage() {
        if (verbose) {
            FileLogger.getInstance().log("Parsing message to JSON Object...", 'i', "Weyi-WeyiUIElementTa", false);
        }
        JsonBuilder jsonBuilder = new JsonBuilder(context);
        // The cast expects the message to be a JSON object; validateJson reads messageJson next.
        messageJson = (JSONObject) jsonBuilder.parseJson(message);
    }

    /**
     * Returns false when reading the two fields throws, or when either key is missing or null.
     */
    private boolean validateJson() {
        boolean result = true;
        if (verbose) {
            FileLogger.getInstance().log("Validating that message is the JSON Object we were expecting...", 'i', "Weyi-WeyiUIElementTa", false);
        }

        try {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (!messageJson.isNull("UIElementVersion") && !messageJson.isNull("ItemList")) {
                // getInt accepts numbers and numeric strings and throws otherwise, which the catch
                // below turns into false.
                elementVersion = messageJson.getInt("UIElementVersion");
                itemList = messageJson.getJSONArray("ItemList");
            } else {
                result = false;
            }
        } catch(JSONException exc) {
            logError(exc, "Unable to Validate JSON", true, false);
            result =false;
        }

        return result;
    }

    /**
     * Merges only the first ItemList entry; doInBackground calls it when the list has at most one
     * item.
     */
    private boolean updateSingleEntry() {
        boolean result = true;
        if (verbose) {
            FileLogger.getInstance().log("Updating a Single Entry...", 'i', "Weyi-WeyiUIElementTa", false);
        }
        JSONObject sourceJson = new JSONObject();
        JSONObject mergeToJson = new JSONObject();

        try {
                sourceJson = (JSONObject) itemList.get(0);
                String languageCode = sourceJson.getString("SystemLanguageCode");
                String fName = languageCode + ".json";
                // Loading may create the file from the asset first. A null result means the stored
                // file or the asset JSON could not be used, and then nothing is written.
                mergeToJson = loadLanguageFile(fName, languageCode);
                if (mergeToJson == null) {
                    return false;
                }
                mergeToJson = mergeElement(sourceJson, mergeToJson);
                writeFile(mergeToJson, fName);
        } catch (JSONException ex) {
            logError(ex, "Unable to update single entry", true, false);
            result = false;
        }

        return result;
    }

    /**
     * Runs two passes: it first collects the language codes, then rewrites each code's file with
     * all of that code's items merged in list order.
     */
    private boolean updateMultipleEntries() {
        boolean result = true;

        if (verbose) {
            FileLogger.getInstance().log("Updating Multiple Entries...", 'i', "Weyi-WeyiUIElementTa", false);
        }
        JSONObject sourceJson;
        ArrayList<String> allLanguageCodes = new ArrayList<String>();
        JSONObject languageCodeJson = new JSONObject();
        JSONObject mergeToJson = new JSONObject();

        if (verbose) {
            FileLogger.getInstance().log("Multiple Entries: Checking all LangaugeCodes...", 'i', "Weyi-WeyiUIElementTa", false);
        }
        // Codes are compared ignoring case, so "en" and "EN" share one file named after whichever
        // spelling came first. An item without a SystemLanguageCode aborts the update before any
        // file is written.
        for(int i = 0; i < itemList.length(); i++) {
            try {
                sourceJson = itemList.getJSONObject(i);
                
                String currentLanguageCode = sourceJson.getString("SystemLanguageCode");
                boolean langCodeAdded = false;

                if (!allLanguageCodes.isEmpty()) {
                    for(int b = 0; b < allLanguageCodes.size(); b++)
                    {
                        if(allLanguageCodes.get(b).equalsIgnoreCase(currentLanguageCode))
                        {
                            langCodeAdded = true;
                            break;
                        }
                    }

                    if(!langCodeAdded) {
                        if (verbose) {
                            FileLogger.getInstance().log("Multiple Entries: " + currentLanguageCode + " found...", 'i', "Weyi-WeyiUIElementTa", false);
                        }

                        allLanguageCodes.add(currentLanguageCode);
                    }
                    
                } else {
                    if (verbose) {
                        FileLogger.getInstance().log("Multiple Entries: " + currentLanguageCode + " found...", 'i', "Weyi-WeyiUIElementTa", false);
                    }
                    allLanguageCodes.add(currentLanguageCode);
                }

            } catch (JSONException ex) {
                logError(ex, "Unable to check all LanguageCodes", true, false);
                result = false;
                return result;
            }
        }

        try {
            for(int i = 0; i < allLanguageCodes.size(); i++) {
                String fName = allLanguageCodes.get(i) + ".json";
                if (verbose) {
                    FileLogger.getInstance().log("Multiple Entries: Updating " + fName, 'i', "Weyi-WeyiUIElementTa", false);
                }
                // A file that fails to load marks the result false, but the other languages are
                // still updated.
                mergeToJson = loadLanguageFile(fName, allLanguageCodes.get(i));
                if (mergeToJson == null) {
                    result = false;
                    continue;
                }

                // Items are merged in list order, so when two items share a key the later value
                // wins.
                for(int b = 0; b < itemList.length(); b++) {
                    sourceJson = itemList.getJSONObject(b);
                    if(sourceJson.getString("SystemLanguageCode").equalsIgnoreCase(allLanguageCodes.get(i).toString())) {
                        mergeToJson = mergeElement(itemList.getJSONObject(b), mergeToJson);
                    }
                }
                writeFile(mergeToJson, fName);
                mergeToJson = null;
            }
        } catch (JSONException ex) {
            logError(ex, "Unable to update Language Code files", true, false);
            result = false;
        }

        return result;
    }

    /**
     * A file missing from private storage is built from the asset's items whose code plus ".json"
     * equals the file name ignoring case, then written and returned. An unreadable asset yields an
     * empty object so the merge still runs, while bad asset JSON yields null. An existing file is
     * read and parsed, and any failure there returns null.
     */
    private JSONObject loadLanguageFile(String fileName, String languageCode) {
        if (verbose) {
            FileLogger.getInstance().log("Retrieving file " + fileName + "...", 'i', "Weyi-WeyiUIElementTa", false);
        }

        File elementFile = null;
        InputStream is;
        String jsonString;
        JSONObject mergeToJson = null;

        if (!fileExists(fileName)) {
            elementFile = new File(context.getFilesDir(), fileName);

            try {
                String fileToGet = "";
                String packageName = context.getPackageName();

                if (verbose) {
                    if (packageName.contains("provider")) {
                        fileToGet = "uielement_apitest_provider_8257.json";
                    } else {
                        fileToGet = "uielement_apitest_client_8265.json";
                    }
                } else {
                    if (packageName.contains("provider")) {
                        fileToGet = "uielement_api_provider_8245.json";
                    } else {
                        fileToGet = "uielement_api_client_8227.json";
                    }
                }

                is = context.getAssets().open(fileToGet);
                byte[] buff = new byte[is.available()];
                is.read(buff);
                is.close();
                jsonString = new String(buff, "UTF-8");

                JSONObject currentJson = new JSONObject(jsonString);
                mergeToJson = new JSONObject();
                JSONArray itemListArray = currentJson.getJSONArray("ItemList");

                for (int i = 0; i < itemListArray.length(); i++) {
                    JSONObject currentJsonObject = itemListArray.getJSONObject(i);
                    if((currentJsonObject.getString("SystemLanguageCode") + ".json").equalsIgnoreCase(fileName)) {
                        mergeToJson.put(currentJsonObject.getString("ElementKey"), currentJsonObject.getString("ElementValue"));
                    }
                }

                writeFile(mergeToJson, fileName);
            } catch (IOException ex) {
                ex.printStackTrace();
                mergeToJson = new JSONObject();
            } catch (JSONException ex) {
                logError(ex, null, false, false);
                mergeToJson = null;
            }

        } else {
            try {
                InputStream stream = context.openFileInput(fileName);
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();

                jsonString = new String(buffer, "UTF-8");
                mergeToJson = new JSONObject(jsonString);
            } catch (IOException ex) {
                logError(ex, null, false, false);
            } catch (JSONException ex) {
                logError(ex, null, false, false);
            }
        }

        return mergeToJson;
    }

    /**
     * Replaces the value of the first existing key that equals ElementKey ignoring case, keeping
     * the stored spelling; for example, an item with ElementKey "title" updates an existing
     * "Title". Otherwise the item is added under its own key. The passed object is changed in
     * place and also returned.
     */
    private JSONObject mergeElement(JSONObject sourceJson, JSONObject mergeToJson) {
        Boolean found = false;

        Iterator<?> keys = mergeToJson.keys();
        while(keys.hasNext()) {
            String key = (String)keys.next();

            try {
                if (sourceJson.get("ElementKey").toString().equalsIgnoreCase(key)) {
                    found = true;
                    if (verbose) {
                        FileLogger.getInstance().log("Updating " + sourceJson.get("ElementKey").toString() + " for language code " + sourceJson.get("SystemLanguageCode").toString(), 'i', "Weyi-WeyiUIElementTa", false);
                    }
                    mergeToJson.put(key, sourceJson.get("ElementValue").toString());
                    break;
                }
            } catch (JSONException ex) {
                // A missing ElementKey or ElementValue is logged for each key and the scan goes
                // on; the add below then fails the same way and is logged again.
                logError(ex, null, false, false);
            }
        }

        if(!found) {
            try {
                if (verbose) {
                    FileLogger.getInstance().log("Adding " + sourceJson.get("ElementKey").toString() + " for language code " + sourceJson.get("SystemLanguageCode").toString(), 'i', "Weyi-WeyiUIElementTa", false);
                }

                mergeToJson.put(sourceJson.get("ElementKey").toString(), sourceJson.get("ElementValue").toString());
            } catch (JSONException ex) {
                logError(ex, null, false, false);
            }
        }

        return mergeToJson;
    }

    /**
     * Replaces the whole file in private storage. Failures are logged but not returned, so callers
     * still report success after a failed write.
     */
    private void writeFile(JSONObject mergeToJson, String fName) {
        if (verbose) {
            FileLogger.getInstance().log("Attempting to write to " + fName + "...", 'i', "Weyi-WeyiUIElementTa", false);
        }

        OutputStream stream = null;
        // If encoding fails, this empty array is written, leaving an empty file.
        byte[] b = new byte[0];
        try {
            b = mergeToJson.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        try {
            stream = context.openFileOutput(fName, Context.MODE_PRIVATE);
            stream.write(b);
            stream.close();
        } catch (IOException ex) {
            logError(ex, "Unable to write JSON file, " + fName, true, false);
            if (stream != null) { try { stream.close(); } catch (IOException ignored) {} }
        }
    }

    private boolean fileExists(String fileName) {
        boolean exists = false;

        // Resolves the name in the same private files directory that openFileInput and
        // openFileOutput use; this needs a non-null activity.
        File file = activity.getBaseContext().getFileStreamPath(fileName);
        if(file.exists()) {
            exists = true;
        }

        return exists;
    }

    // ErrorHandling
    private void logError(Exception exc, String msg, boolean fatal, boolean verbose) {
        // A message counts only when it is not null, empty or a single space. Fatal calls add the
        // exception's own message before it, and without a usable message only the exception's
        // message is logged.
        if(msg != null && !msg.equalsIgnoreCase("") && !msg.equalsIgnoreCase(" ")) {
            if(!fatal) {
                // Then we are providing the error message....
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), exc) + ": " + msg,
                        'e', "Weyi-WeyiUIElementTa", true);
            } else {
                // Giving more info about the script.....
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), exc) + ": " +
                                exc.getMessage() + "\n(CONT): " + msg,
                        'e', "Weyi-WeyiUIElementTa", true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), exc) + ": " + exc.getMessage(),
                    'e', "Weyi-WeyiUIElementTa", true);
        }
        // The hit's fatal flag comes from the verbose argument, not from fatal.
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.formatError(Thread.currentThread().getName(), exc)).setFatal(verbose).build());
    }
}
