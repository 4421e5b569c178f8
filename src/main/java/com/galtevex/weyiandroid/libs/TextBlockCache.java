/*
 * Stores chat blocks and the language set as JSON files in a per-user folder under app-private
 * storage. Each block has its own file named by its TextBlockId, and loadBlocks pages through them
 * by sorted id, at most ten per call, oldest first. The folder is fixed in the constructor from
 * shared preferences, so every read and write of one instance uses the same directory. Missing or
 * unparsable single files yield null rather than an exception.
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
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextBlockCache {

    private Context context;
    /**
     * Page size for loadBlocks.
     */
    private int maxBlocks=10;
    private File directory;

    /**
     * Relative folder name, which the constructor may prefix.
     */
    private String folderName = "WEYIDPTFiles/";
    /**
     * Picks the folder prefix. Trial with an API url containing "Test" gives TrialTest, trial
     * otherwise gives Trial, and otherwise a customer with a non-zero id gives that id (id 42
     * gives 42WEYIDPTFiles/). Failing all of these leaves the name unprefixed. If reading the
     * prefs throws, trial stays false and url stays empty.
     */
    public TextBlockCache( Context pCtx )
    {
        context = pCtx;
        CustomerPrefs prefs = new CustomerPrefs(context);
        SessionInfo currentCustomer = null;
        SharedPreferences sp = context.getSharedPreferences("Weyi",Context.MODE_PRIVATE);
        boolean trial=false;
        String url="";
        try {
            currentCustomer = prefs.loadCustomer();
            trial = sp.getBoolean("Trial",true);
            url = sp.getString("APIurl", "https://us.api.example/API/");
        }
        catch(Exception ex){
        }
        if(trial && url.contains("Test")) {folderName="TrialTest"+folderName;}
        else if(trial && !url.contains("Test")) {folderName="Trial"+folderName;}
        else if(currentCustomer!=null && currentCustomer.id!=0) {folderName=currentCustomer.id+folderName;}
        // mkdir creates only the last level under the app files directory. directory is kept even
        // when creation fails.
        File folder = new File(context.getFilesDir(), folderName);
        if(folder.exists()) {
            directory = folder;
        }
        else {
            try {
                boolean creation_succedded = folder.mkdir();
                if(creation_succedded){Log.i("ACMEDPTFile:", "Directory created");}
                else{Log.i("ACMEDPTFile:", "Directory not created");}
            }
            catch(Exception ex){
            }
            directory = folder;
        }
    }

    /**
     * Test variant: the preference reads do not affect the result, and the folder is always the
     * Trial one.
     */
    public TextBlockCache( Context pCtx, boolean test )
    {
        context = pCtx;
        CustomerPrefs prefs = new CustomerPrefs(context);
        SharedPreferences sp = context.getSharedPreferences("Weyi", Context.MODE_PRIVATE);
        try {
            prefs.loadCustomer();
            sp.getBoolean("Trial", true);
            sp.getString("APIurl", "https://us.api.example/API/");
        } catch (Exception ex) {
        }
        folderName = "Trial" + folderName;
        File folder = new File(context.getFilesDir(), folderName);
        if (folder.exists()) {
            directory = folder;
        } else {
            try {
                boolean creation_succedded = folder.mkdir();
                if (creation_succedded) {
                    Log.i("ACMECLOUDFile:", "Directory created");
                }
                else {
                    Log.i("ACMECLOUDFile:", "Directory not created");
                }
            } catch (Exception ex) {
            }
            directory = folder;
        }
    }

    /**
     * Deletes the plain files directly in the folder, including languageSet.json; subfolders are
     * not emptied.
     */
    public void clearFiles(){
        folderName=folderName;
        File folder = directory;
        if(folder.isDirectory()){
            String[] children = folder.list();
            for(int i = 0; i < children.length; i++){
                File f= new File(folder,children[i]);
                f.delete();
                Log.i("ACMEFile", f.getAbsolutePath());
            }
        }
    }

    /**
     * Reads the whole file into a buffer sized by available() and parses it; a missing file or any
     * error gives null.
     */
    public JSONObject loadLanguageSet()
    {
        JSONObject output = null;
        String langFilePath = "languageSet.json";
        File f = new File(directory, langFilePath);

        try {
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            output = new JSONObject((json));
            return output;
        }
        catch(IOException ie){
            return output;
        } catch (JSONException e) {
            return output;
        }catch (Exception ex){
            return output;
        }

    }

    /**
     * Overwrites languageSet.json with the object's text. IO failures are logged; other exceptions
     * are ignored.
     */
    public void saveLanguageSet (JSONObject lanSet)
    {
        String langFilePath = "languageSet.json";
        if(langFilePath == null) {
            return;
        }

        byte[] bytes = lanSet.toString().getBytes();
        FileOutputStream fos = null;
        try{
            File filePath = new File(directory, langFilePath);
            if(!filePath.exists())
                filePath.createNewFile();

            fos = new FileOutputStream(filePath);
            fos.write(bytes);
            fos.close();
            fos.flush();
        }
        catch(IOException ie){
            logError(ie, "Unable to write JSON file, "+ langFilePath, true, false);
        } catch (Exception ex) {}
        finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException e) {}
            }
        }
    }


    /**
     * Reverses in place by swapping pairs toward the middle. It stops at the first entry that is
     * not an object, leaving the array partly reversed.
     */
    private void reverseArray(JSONArray array)
    {
        if(array==null || array.length()<=1)
            return;

        int i=0,j = array.length()-1;

        while(i<j)
        {
            try {

                JSONObject l = array.getJSONObject(i);
                array.put(i,array.getJSONObject(j));
                array.put(j,l);
                i++;
                j--;
            } catch (JSONException e) {

                return;
            }
        }
        return;

    }
    /**
     * With 0 it returns the newest maxBlocks blocks; otherwise up to maxBlocks blocks just older
     * than oldestBlockId. Both results are oldest first. Example: with ids 5, 8 and 12, argument
     * 12 gives 5 then 8, while argument 5 finds nothing older and gives an empty array.
     */
    public JSONArray loadBlocks( int oldestBlockId )
    {
        JSONArray output = null;

        //array of blocks in descending order: L[0] newest to L[n-1] oldest
        if(oldestBlockId==0) {
            output = new JSONArray();
            ArrayList<Integer> blockIds = listBlockIds(directory);
            Collections.sort(blockIds, Collections.<Integer>reverseOrder());
            // Files that fail to load are skipped, so fewer than maxBlocks may come back even when
            // more files exist.
            for (int i = 0; i < blockIds.size()  && i<maxBlocks; ++i) {
                JSONObject block = loadBlock(blockIds.get(i));
                if (block != null)
                    output.put(block);
            }
            Log.i("ACMEFile", output.toString());
            reverseArray(output);
            return output;

        }else{
            int newest=oldestBlockId;
            output = new JSONArray();
            ArrayList<Integer> blockIds = listBlockIds(directory);
            Collections.sort(blockIds, Collections.<Integer>reverseOrder());
            for(int i=0;i<blockIds.size();++i){
                // Ids are sorted newest first, so the first id below the bound starts the page.
                if(blockIds.get(i)<Integer.valueOf(newest)) {
                    for(int j=i;j<blockIds.size() && j<(maxBlocks+i); ++j) {
                        JSONObject block = loadBlock(blockIds.get(j));
                        if (block != null)
                            output.put(block);
                    }
                    reverseArray(output);
                    return output;
                }
            }
            return new JSONArray();

        }

    }

    /**
     * Returns the parsed file for the id, or null when it is missing or unreadable.
     */
    public JSONObject loadBlock( int textBlockId )
    {
        JSONObject output = null;
        String fileName = String.valueOf(textBlockId) +".json";

        File f = new File(directory, fileName);

        try {
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            output = new JSONObject((json));
            return output;
        }catch(IOException ie){
            return output;
        }catch (JSONException e){
            return output;
        }
        catch (Exception ex) {
            return output;
        }

    }

    /**
     * Writes the block to the file named from its TextBlockId, replacing any earlier version. A
     * block without that key is not saved.
     */
    public void saveBlock ( JSONObject block )
    {
        String fileName = blockFileName(block);
       if(fileName == null) {
            return;
        }
        byte[] bytes = block.toString().getBytes();
        FileOutputStream fos = null;
        try{
            File filePath = new File(directory, fileName);
            if(!filePath.exists())
                filePath.createNewFile();
            fos = new FileOutputStream(filePath);
            fos.write(bytes);
            fos.close();
            fos.flush();
            return;
        }
        catch(IOException ie){
            logError(ie, "Unable to write JSON file, "+ fileName, true, false);
        } catch (Exception ex) {}
        finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException e) {}
            }
        }

    }

    // construct file name based on block ID
    private String blockFileName( JSONObject block )
    {
        try {
            return String.valueOf(block.getInt("TextBlockId"))+".json";
        } catch (JSONException e) {
            return null;
        }
        catch (Exception ex){
            return null;
        }
    }

    /**
     * Collects the id from each .json file whose name without the extension parses as an integer,
     * recursing into subfolders. languageSet.json fails the parse and is skipped.
     */
    private ArrayList<Integer> listBlockIds( File dir )
    {
        ArrayList<Integer> theList = new ArrayList<Integer>();
        for( File tmp : dir.listFiles() )
        {
            if( tmp.isDirectory() )
                theList.addAll(listBlockIds(tmp));
            else {
                if( tmp.getName().endsWith(".json") )
                {
                    String justID = tmp.getName().replace(".json", "");
                    try
                    {
                        Integer.valueOf(justID);
                        theList.add(Integer.valueOf(justID));
                    }
                    catch( Exception ex ){}
                }
            }
        }
        return theList;
    }
    /**
     * Same message layout as MtManager.logError, but with no analytics hit.
     */
    private void logError(Exception ex, String message, boolean extraMessage, boolean FatalException) {
        if (message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Acme-AcmeUIElementTa", true);
        }
        else if (!extraMessage)
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex)+ ": "+ message, 'e', "Acme-AcmeUIElementTa", true);
        else
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex)+ ": "+ ex.getMessage()+ "\n(CONT): "+message, 'e', "Acme-AcmeUIElementTa", true);
    }
}
