/*
 * UI strings are held in memory as key-value JSON and can be filled from an app-private file whose
 * name is prefixed with "Company". loadAndWait runs the loader thread to completion before merging
 * that file. mergeJson overwrites matching keys and keeps the rest, while loadFromJson replaces
 * all values. getValueOrDefault answers lookups and returns a placeholder when a key is absent.
 */
package com.galtevex.weyiandroid.logging;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the UI element strings as JSON in memory and
 * loads them from and saves them to app-private files.
 */
public class UiConfigHandler {

    String assetFileName;
    Context context;
    private String language = "en";
    /**
     * Starts as an empty object, so lookups work before any load.
     */
    JSONObject jsonData = new JSONObject();

    private static UiConfigHandler instance;

    //Logging options
    boolean debugLogging = false;

    private UiConfigHandler() { 	}

    public static UiConfigHandler getInstance() {
        if (instance == null) {
            instance = new UiConfigHandler();
            // On first access, the language defaults to the device locale's language code.
            instance.setLanguage(Locale.getDefault().getLanguage());
        }

        return instance;
    }

    /**
     * Update the language setting of this handler.
     */
    public void setLanguage(String language){
        this.language=language;
    }

    /*
     * Sets the JSON data cache within memory.
     */
    public void setJsonData(JSONObject newJSON) {
        jsonData = newJSON;
    }

    /**
     * Loads json into jsonData
     */
    public void loadFromJson(String json) {
        try {
            // Replaces every stored value; on malformed JSON the stack trace is printed and the
            // old data is kept.
            setJsonData(new JSONObject(json));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes supplied json and loads any new values retrieved
     * into jsonData
     */
    public void mergeJson(String json) {
        try {

            // A parse failure here leaves jsonData unchanged.
            JSONObject mergeIn = new JSONObject(json);

            // put keys from mergeIn into jSonData
            if(jsonData != null) {
                for (Iterator<String> iter = mergeIn.keys();
                     iter.hasNext();) {
                    String key = (String)iter.next();
                    // Incoming keys overwrite existing ones and are stored as strings; if an
                    // exception stops the loop, the keys already copied remain.
                    jsonData.put(key, mergeIn.getString(key));
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the loader thread, waits until it has finished, then loads the
     * values from the cached file.
     */
    public void loadAndWait(Context context, String fileName) {
        // The loader receives its context and file name through fields, which must be set before
        // start.
        UiElementLoader loader = new UiElementLoader(UiConfigHandler.this);
        loader.context = context;
        loader.fileName = fileName;
        loader.start();
        try {
            Log.i("VANTROUIElement", "waiting for b complete");
            // join blocks the calling thread until the loader ends; if the wait is interrupted, it
            // ends early and the file is still read.
            loader.join();
        }
        catch(InterruptedException e){
            e.printStackTrace();
        }

        UiConfigHandler.this.loadFromFileName(context, fileName);
    }

    /*
     * Attempts to load cached values from a file on the device
     */
    public void loadFromFileName(Context context, String fileName) {
        String companyFileName ="Company" + fileName;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(companyFileName);
            byte[] inputBuffer = new byte[1024];
            int num;
            StringBuffer fileContent = new StringBuffer("");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Collects all bytes before decoding, so multi-byte UTF-8 characters split across
            // 1024-byte reads still decode correctly.
            while ((num = fis.read(inputBuffer)) != -1) {
                bytes.write(inputBuffer, 0, num);
            }
            fileContent.append(bytes.toString("UTF-8"));
            // Merged rather than replaced, so values that are not in the file survive.
            mergeJson(fileContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Vantro-UIElementHandlr", "The WeyiUIElementHandler.loadFromFileName has thrown an exception: "+e);
            Log.e("Vantro-UIElementHandlr", "The WeyiUIElementHandler.loadFromFileName will now attempt to load from default .json in assets.");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Writes to a private file on the device
     */
    final void writeToFile(JSONObject dataJSON, String companyFileName, Context context) {
        if(this.debugLogging)    {
            FileLogger.getInstance().log("Attempting to write to " + companyFileName + "...", 'i', "Vantro-WeyiUIElementTa", false);
        }
        // If encoding fails, the empty array is written, leaving an empty file.
        byte data[] = new byte[0];
        try {
            data = dataJSON.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
            fos = context.openFileOutput(companyFileName, Context.MODE_PRIVATE);
            fos.write(data);
            fos.close();
            // Setting the stream to null after a successful close stops the finally block from
            // closing it again; after a failed write, the finally block closes it.
            fos = null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Vantro-UIElementHandlr", "The WeyiUIElementHandler.writeToFile failed to write " + companyFileName + ": " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Returns the most recently obtained configuration file value for the element
    public String getValueOrDefault(String key) {
        if (jsonData != null && jsonData.has(key)) {
            try {
                return jsonData.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Placeholder returned when the key is absent, jsonData is null or the read fails.
        return "* * *";
    }

    public boolean isJsonEmpty() {
        boolean test;
        if(jsonData.length() > 0 && jsonData != null) {
            test = false;
        } else {
            test = true;
        }
        Log.i("Vantro-UIElementHandlr", "The WeyiUIElementHandler.isJSONEmpty has been called...The jsonData.length is: " + jsonData.length());
        return test;
    }
}
