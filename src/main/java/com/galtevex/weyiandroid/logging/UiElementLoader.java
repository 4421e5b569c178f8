/*
 * Loads one language label file for a UiConfigHandler on a separate thread. The caller must set
 * fileName and context before starting it. run resets the owner's data, copies both values into
 * the owner, reads the file from private storage and hands its text to the owner's loadFromJson.
 * On any failure it rebuilds every language file from a bundled asset through the owner's
 * writeToFile. The whole run holds this loader's monitor and calls notify when it finishes, so a
 * thread waiting on the loader can resume.
 */
package com.galtevex.weyiandroid.logging;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UiElementLoader extends Thread {

    final UiConfigHandler owner;
    String fileName;
    Context context;

    UiElementLoader(UiConfigHandler owner) {
        this.owner = owner;
    }

    public void run() {
        synchronized (this) {
            // Cleared before reading, so data from a previous file is dropped even when this load
            // fails.
            owner.jsonData = new JSONObject();
            owner.context = this.context;
            owner.assetFileName = this.fileName;

            FileInputStream stream = null;
            try {
                stream = context.openFileInput(fileName);
                StringBuffer fileContent = new StringBuffer("");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int readLength = 0;
                while ((readLength = stream.read(buffer)) != -1) {
                    // Collect the raw bytes so multi-byte characters are not split between reads
                    bytes.write(buffer, 0, readLength);
                }
                stream.close();
                // Decodes once, after all bytes are collected.
                fileContent.append(new String(bytes.toByteArray(), "UTF-8"));
                // An exception thrown by loadFromJson also lands in the fallback below.
                owner.loadFromJson(fileContent.toString());
                notify();
            } catch (Exception e) {
                // Catches every exception, a missing file included, and closes the stream if it
                // was opened.
                if (stream != null) { try { stream.close(); } catch (IOException ignored) {} }
                e.printStackTrace();
                Log.e("Weyi-UIElementHandlr", "The WeyiUIElementHandler.loadFromFileName has thrown an exception: " + e);
                Log.e("Weyi-UIElementHandlr", "The WeyiUIElementHandler.loadFromFileName will now attempt to load from default .json in assets.");
                String jsonString;
                boolean verbose = Boolean.valueOf(false);
                String packageName = context.getPackageName();

                // A package name containing "debug" turns the owner's debugLogging on; this path
                // never turns it off, so an earlier true value is kept.
                if (packageName.contains("debug"))
                {
                    owner.debugLogging = true;}
                String fileToGet = "";
                if (owner.debugLogging) {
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
                InputStream is;
                try {
                    is = context.getAssets().open(fileToGet);
                    // The buffer is sized from available() and filled by one read before UTF-8
                    // decoding.
                    byte[] buff = new byte[is.available()];
                    is.read(buff);
                    is.close();
                    jsonString = new String(buff, "UTF-8");
                    JSONObject currentJson = new JSONObject(jsonString);
                    JSONObject languageLabels = new JSONObject();

                    JSONArray itemListArray = currentJson.getJSONArray("ItemList");

                    ArrayList<String> languageCodes = new ArrayList<String>();
                    for (int i = 0; i < itemListArray.length(); i++) {
                        JSONObject currentJsonObject = itemListArray.getJSONObject(i);
                        String tmpLanguageCode = currentJsonObject.getString("SystemLanguageCode");
                        if (!languageCodes.contains(tmpLanguageCode)) {
                            languageCodes.add(tmpLanguageCode);
                        }
                    }

                    // Writes one file per code, grouping items whose code matches ignoring case;
                    // the fallback does not call loadFromJson itself.
                    for (String tmpLanguageCode : languageCodes) {
                        languageLabels = new JSONObject();
                        for (int i = 0; i < itemListArray.length(); i++) {
                            JSONObject currentJsonObject = itemListArray.getJSONObject(i);
                            if (currentJsonObject.getString("SystemLanguageCode").equalsIgnoreCase(tmpLanguageCode)) {
                                languageLabels.put(currentJsonObject.getString("ElementKey"), currentJsonObject.getString("ElementValue"));
                            }
                        }

                        String fName = tmpLanguageCode + ".json";
                        owner.writeToFile(languageLabels, fName, context);
                    }
                    // Each outcome of the fallback calls notify, so a waiting thread is released
                    // whether the asset loaded or not.
                    notify();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    notify();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    notify();
                }
            }
        }
    }
}
