/*
 * Persists text blocks and a language set as JSON files in one per-account folder under the app's
 * files directory. A constructor chooses the folder from stored preferences and the loaded
 * customer, and every later call reads or writes inside that cacheDir. Each block is saved as
 * "<TextBlockId>.json". loadBlocks lists the numeric file names, sorts them newest first, loads a
 * page of at most maxFiles blocks and returns them oldest first. Failed reads give null or skip
 * the block, and failed writes are logged through logError.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileStore {
    private Context context;
    /**
     * Page size for loadBlocks: at most this many block files are read per call.
     */
    private int maxFiles = 10;
    private String folderName = "WEYICLOUDFILES/";
    /**
     * Both constructors set this even when mkdir fails, so later reads and writes target this path
     * whether or not the folder exists.
     */
    private File cacheDir;

    public JsonFileStore(Context context){
        this.context = context;
        CustomerPrefs cp = new CustomerPrefs(this.context);
        SessionInfo ih = null;
        SharedPreferences prefs = context.getSharedPreferences("Weyi",
                context.MODE_PRIVATE);
        String apiUrl = "";
        boolean trial = false;
        // If loadCustomer throws, the preference reads are skipped, so ih stays null and trial
        // stays false, and the default folder name is kept. Trial itself defaults to true when its
        // key is absent.
        try {
            ih = cp.loadCustomer();
            trial = prefs.getBoolean("Trial", true);
            apiUrl = prefs.getString("APIurl", "https://us.app.example/API/");
        } catch (Exception e) {
        }
        // Folder choice, e.g.: trial with a URL containing "Test" gives
        // "TrialTestWEYICLOUDFILES/"; trial otherwise gives "TrialWEYICLOUDFILES/"; a non-trial
        // customer with id 42 gives "42WEYICLOUDFILES/"; no customer or id 0 keeps
        // "WEYICLOUDFILES/".
        if(trial && apiUrl.contains("Test")){
            folderName = "TrialTest" + folderName;
        } else if(trial && !apiUrl.contains("Test")) {
            folderName = "Trial" + folderName;
        } else if (ih != null && ih.id != 0) {
            folderName = ih.id + folderName;
        }

        File baseDirect = context.getFilesDir();
        File file = new File(baseDirect, folderName);
        if (file.exists()) {
            cacheDir = file;
        } else {
            try {
                if (file.mkdir()) {
                    Log.i("WEYICLOUDFile:", "Directory created");
                } else {
                    Log.i("WEYICLOUDFile:", "Directory not created");
                }
            } catch (Exception e) {

            }
            cacheDir = file;
        }
    }

    public JsonFileStore(Context context, boolean reset){
        this.context = context;
        CustomerPrefs cp = new CustomerPrefs(this.context);
        SharedPreferences prefs = context.getSharedPreferences("Weyi",
                context.MODE_PRIVATE);
        try {
            cp.loadCustomer();
            prefs.getBoolean("Trial", true);
            prefs.getString("APIurl", "https://us.app.example/API/");
        } catch (Exception e) {
        }

        // Unconditional, so this constructor always opens "TrialWEYICLOUDFILES/", whatever the
        // stored preferences or customer.
        folderName = "Trial" + folderName;

        File baseDirect = context.getFilesDir();
        File file = new File(baseDirect, folderName);
        if (file.exists()) {
            cacheDir = file;
        } else {
            try {
                if (file.mkdir()) {
                    Log.i("WEYICLOUDFile:", "Directory created");
                } else {
                    Log.i("WEYICLOUDFile:", "Directory not created");
                }
            } catch (Exception e) {

            }
            cacheDir = file;
        }
    }

    /**
     * Deletes the entries directly inside cacheDir, block files and languageSet.json alike, but
     * keeps the folder. It does not recurse, and File.delete fails on a non-empty subfolder.
     */
    public void clearCache(){
        folderName = folderName;
        File direct = cacheDir;
        if(direct.isDirectory()) {
            String[] children = direct.list();
            for (int i = 0; i < children.length; i++) {
                File newFile = new File(direct, children[i]);
                newFile.delete();
                Log.i("WEYIFile", newFile.getAbsolutePath());
            }
        }
    }

    /**
     * Reads languageSet.json whole into a buffer sized by available() and decodes it as UTF-8.
     * Returns null if the file is missing or unreadable or does not hold a JSON object, since
     * every exception is swallowed.
     */
    public JSONObject loadLanguageSet(){
        String filename = "languageSet.json";

        String text = "";
        InputStream is;
        JSONObject jObject = null;
        File f = new File(cacheDir, filename);

        try {
            is = new FileInputStream(f);
            int length = is.available();

            byte[] text2 = new byte[length];

            is.read(text2);
            is.close();

            text = new String(text2, "UTF-8");
            jObject = new JSONObject(text);
        }catch(IOException | JSONException e){
        }catch (Exception e){}
        return jObject;
    }

    /**
     * Replaces languageSet.json with the object's text. The argument must be non-null, because
     * toString runs before the try. IOExceptions are logged and other exceptions are swallowed.
     */
    public void saveLanguageSet(JSONObject languageSetObject){
        String filename = "languageSet.json";

        if(filename == null)
            return;

        byte[] bytesToWrite = languageSetObject.toString().getBytes();
        File file;
        OutputStream outStream;
        try{
            file = new File(cacheDir,filename);
            if(!file.exists())
                file.createNewFile();

            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            outStream = new FileOutputStream(file);
            try {
                outStream.write(bytesToWrite);
            } finally {
                outStream.close();
            }
            outStream.flush();
        }catch(IOException e){
            logError(e, "Unable to write JSON file, " + filename, true, false);
        }catch (Exception e){}
    }

    /**
     * Reverses in place by swapping the ends toward the middle, e.g. [a,b,c,d] swaps 0 with 3 and
     * then 1 with 2 to give [d,c,b,a]. Null arrays and arrays of length 0 or 1 are left alone. A
     * non-object element stops the swapping there and leaves the array partly reversed.
     */
    private void reverseArray(JSONArray jSONArray){
        if(jSONArray != null && jSONArray.length() > 1) {
            int i = 0, j = jSONArray.length() - 1;
            JSONObject tmp1 = null;
            while (i < j) {
                try {
                    tmp1 = jSONArray.getJSONObject(i);
                    jSONArray.put(i, jSONArray.getJSONObject(j));
                    jSONArray.put(j, tmp1);
                    i++;
                    j--;
                } catch (JSONException e) {
                    break;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Returns up to maxFiles saved blocks, oldest first. With textBlockId 0 it returns the newest
     * blocks; otherwise it returns those just older than textBlockId, or an empty array if there
     * are none.
     */
    public JSONArray loadBlocks(int textBlockId){
        File folder = cacheDir;
        if(textBlockId != 0){
            JSONArray jarray = new JSONArray();
            // listBlockIds also returns ids from subfolders, but loadBlock reads only directly
            // inside cacheDir, so those ids load as null and are skipped.
            ArrayList<Integer> files = listBlockIds(folder);
            // Because the ids are in descending order, the first id below textBlockId is the
            // nearest older block.
            Collections.sort(files, Collections.<Integer>reverseOrder());
            // find the first block older than textBlockId
            int index = -1;
            for(int i = 0; i < files.size(); i ++){
                // Example: saved ids 5 to 30 and textBlockId 20. The first match is 19, blocks 19
                // down to 10 are loaded, and the reversal returns 10..19.
                if(files.get(i) < Integer.valueOf(textBlockId)){
                    index = i;
                    // load up to maxFiles blocks starting at index
                    for(int j = index; j < files.size() && j < index + maxFiles; j++){
                        // A block that fails to load is skipped and no other file takes its place,
                        // so the page can hold fewer than maxFiles blocks.
                        JSONObject block = loadBlock(files.get(j));
                        if(block != null){
                            jarray.put(block);
                        }
                    }
                    // reverse so the oldest block comes first
                    reverseArray(jarray);
                    return jarray;
                }
            }
            // no older blocks available
            return new JSONArray();
        } else {
            JSONArray jarray = new JSONArray();
            ArrayList<Integer> files = listBlockIds(folder);
            Collections.sort(files, Collections.<Integer>reverseOrder());
            // The loop visits every id but loads only the first maxFiles. E.g. ids 1 to 25 load 25
            // down to 16.
            for(int i = 0; i < files.size(); i ++){
                if(i < maxFiles){
                    JSONObject block = loadBlock(files.get(i));
                    if(block != null){
                        jarray.put(block);
                    }
                }
            }
            Log.i("WEYIFile", jarray.toString());
            // the most recent blocks are loaded, then reversed so the newest one ends up last
            reverseArray(jarray);
            return jarray;
        }

    }

    /**
     * Reads "<textBlockId>.json" from cacheDir. Returns null if the file is missing or its text is
     * not a JSON object.
     */
    public JSONObject loadBlock(int textBlockId){
        String filename = String.valueOf(textBlockId) + ".json";

        String text = "";
        InputStream is;
        JSONObject jObject = null;
        File f = new File(cacheDir, filename);

        try {
            is = new FileInputStream(f);
            int length = is.available();

            byte[] text2 = new byte[length];

            is.read(text2);
            is.close();

            text = new String(text2, "UTF-8");
            jObject = new JSONObject(text);
        }catch(IOException | JSONException e){
        }catch (Exception e){}
        return jObject;
    }

    /**
     * Writes the block to "<TextBlockId>.json", replacing any earlier copy with the same id. A
     * block without a usable TextBlockId is not saved, and nothing is logged.
     */
    public void saveBlock(JSONObject block){
        String filename = this.blockFileName(block);

        if(filename == null)
            return;

        byte[] bytesToWrite = block.toString().getBytes();
        File file;
        OutputStream outStream;
        try{
            file = new File(cacheDir,filename);
            if(!file.exists())
                file.createNewFile();

            outStream = new FileOutputStream(file);
            try {
                outStream.write(bytesToWrite);
            } finally {
                outStream.close();
            }
            outStream.flush();
        }catch(IOException e){
            logError(e, "Unable to write JSON file, " + filename, true, false);
        }catch (Exception e){}

    }
    
    private String blockFileName(JSONObject block){
		/*
		 * Creates the file name for the saved block:

		 * ex) "13423423.json",
		 * Parameters: JSONObject of the textBlock.
		 * Returns: String of "textBlockId.json" or Null if textBlockId is absent
		 */
        try {
            // A null block, or a TextBlockId that is missing or that getInt cannot read as an int,
            // throws here and falls through to the null return. saveBlock checks that null before
            // it calls toString.
            String id = String.valueOf(block.getInt("TextBlockId"));
            return id + ".json";
        }catch(JSONException e){

        }catch (Exception e){}
        return null;
    }

    /**
     * Collects the integer ids of the ".json" files under f, descending into subfolders. The list
     * is unordered, so callers sort it.
     */
    private ArrayList listBlockIds(File f){
        ArrayList<Integer> array = new ArrayList<>();
        File[] files = f.listFiles();
        for(File iFile : files){
            if(iFile.isDirectory()){
                array.addAll(listBlockIds(iFile));
            }else{
                if(iFile.getName().endsWith(".json")){
                    // replace removes every ".json" in the name. E.g. "123.json" gives 123, while
                    // "languageSet.json" gives "languageSet", which Integer.valueOf rejects, so it
                    // is left out.
                    String name = iFile.getName().replace(".json", "");
                    try {
                        Integer.valueOf(name);
                        array.add(Integer.valueOf(name));
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return array;
    }

    /**
     * Logs at level 'e' in one of three forms. A blank message (null, "" or " ") logs only the
     * exception message. With sendEmail false, only the given message is logged. With sendEmail
     * true, the exception message is followed by "\n(CONT): " and the given message. Each form
     * starts with ErrorFormatter's text for the current thread and exception.
     */
    private void logError(Exception ex, String message, boolean sendEmail, boolean dropdown){
        if(message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ")){
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Weyi-WeyiUIElementTa", true);
        }else{
            if(!sendEmail) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + message, 'e', "Weyi-WeyiUIElementTa", true);
            }else{
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() + "\n(CONT): " + message, 'e', "Weyi-WeyiUIElementTa", true);
            }
        }
    }
}
