package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.galtevex.weyiandroid.ChatFragment;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a machine translation text session and its blocks,
 * syncing them with the back end.
 */
public class MtSessionManager {
    
    int textBlockRecvdId; 
    public int textSessionId;
    public int textBlockId;
    public MtSessionManager self;
    public SessionCallbacks listener;
    
    public JSONObject fromLanguage;
    public JSONObject toLanguage;
    
    public ArrayList fromList;
    public ArrayList toList;
    
    JsonFileStore sessionStore;
    public ArrayList<TextBlock3> blocks;
    
    private AppSettings settings;
    public String clientKey;
    public int clientId;
    Context context;
    ChatFragment view;
    Activity activity;
    ArrayList tasks;
    public boolean started;
    private com.google.android.gms.analytics.Tracker tracker;
    
    public boolean needsNewSession = false;

    public boolean paused = false;
    
    public MtSessionManager(Context cx, Activity a, ChatFragment v) {
        
        // Each construction wraps whatever default handler is current, except an earlier
        // CrashReporter.
        this.tracker = ((AnalyticsApplication) cx.getApplicationContext()).
                getTracker();
        
        // install global exception handler. 
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.tracker, 
                Thread.getDefaultUncaughtExceptionHandler(),
                cx.getApplicationContext()));

        this.context = cx;
        this.activity = a;
        
        this.tasks = new ArrayList();
        this.settings = new AppSettings(this.context, this.activity);
        this.clientKey = this.settings.getToken();
        this.clientId = this.settings.getSystemLanguageId();
        
        this.view = v;
        
        // Restored blocks receive this reference when they are rebuilt from JSON in startSession
        // and loadMoreBlocks.
        this.self = this;
    }
    
    public void setListener(SessionCallbacks l) {
        this.listener = l;
    }
    
    /**
     * Starts the session, either by restoring saved blocks or by
     * requesting a new session from the api endpoint.
     * @return false if the session had already been started, otherwise true
     */
    public boolean startSession() {
        
        /* Guard: only notify the listener if session has been started. */
        if (this.started) {
            
            // A repeated call does not reload anything. It only notifies the listener again and
            // returns false, so callers can use the return value to tell a fresh start from a
            // re-entry.
            if (this.listener!=null) {
                listener.onSessionStarted();
            }
            
            return false;
        }
        
        this.sessionStore = new JsonFileStore(this.context);
        
        if (this.blocks==null) {
            this.blocks = new ArrayList();
        }
        
        // Blocks and pending tasks are reset before either branch runs, so both the restore path
        // and the new-session path start from an empty list.
        this.blocks.clear();
        
        for (ApiRequestTask task : (ArrayList<ApiRequestTask>) this.tasks) {
            // Passing true lets a running request be interrupted. A cancelled task's callback is
            // not expected to run.
            task.cancel(true);
        }
        
        this.tasks.clear();
        
        if (this.needsNewSession) {
            
            // The flag is cleared before the request is launched, so a second call made before the
            // response arrives falls through to the restore path instead of starting another GET.
            // The started flag is not set here.
            this.needsNewSession = false;
            
            ApiRequestTask startTask = new ApiRequestTask(this.context,
                    this.activity, 
                    new SessionInitHandler(this),
                    HttpMethod.GET,
                    "Client/MT/StartSession",
                    false);

            this.tasks.add(startTask);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                startTask.execute(new String[0]);
            }
            
            return true;
        }
        
        /* Continue with session restoration sequence */
        JSONArray restoredBlocks = this.sessionStore.loadBlocks(0);
        // This sets the languages, the language lists, textSessionId and textBlockId as a side
        // effect. It runs even when no blocks were loaded.
        boolean restored = this.restoreSession();
        
        /* if blocks were successfully loaded, we notify the listener
         * that the session has been started. if not, we begin the
         * process of retrieving initial data form the server.
         */
        if (restoredBlocks!=null && restoredBlocks.length()!=0 && restored) {
            /* Launch tasks for loading block data */
            for (int i=0; i< restoredBlocks.length(); i++) {
                
                // A malformed entry is skipped and the remaining entries are still loaded, so the
                // list can be shorter than the stored array.
                try {
                    
                    JSONObject jsB;
                    jsB = restoredBlocks.getJSONObject(i);

                    if ( this.blocks== null) {
                        this.blocks= new ArrayList ();
                    }
                    this.blocks.add(new TextBlock3(jsB, this.self));
                    
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            
            for (TextBlock3 b : (ArrayList<TextBlock3>)this.blocks) {
                
                // Audio is fetched again only if the earlier download did not succeed and a
                // non-zero provider id is stored. The same rule applies to images with imageId.
                if (b.mAudio!=null && (!b.mAudio.isSuccessful && b.mAudio.providerId!=0)) {
                    this.downloadAudio(b, b.mAudio.providerId);
                    Log.i("ACMELanguage", "Get Audio");
                }
                
                if (b.mImage!=null && (!b.mImage.finishDownload && b.mImage.imageId!=0)) {
                    this.downloadImage(b, b.mImage.imageId);
                    Log.i("ACMELanguage", "Get Image");
                }
                
                if(!b.done && !b.isDpt) {
                    // Handler() with no Looper argument binds to the calling thread's Looper, so
                    // startSession must be called on a thread that has one, such as the main
                    // thread. Unfinished MT blocks are re-queried after 2000 ms and unfinished DPT
                    // blocks after 1000 ms.
                    new Handler().postDelayed(new DelayedTextBlockLoad(this, b.textBlockId), 2000);
                    Log.i("ACMEBLOCK", "textblock"+  b.isDpt);
                } else if(!b.done && b.isDpt) {
                    new Handler().postDelayed(new DelayedTextBlockRefresh(this, b.textBlockId), 1000);
                    Log.i("ACMEBLOCK", "dptblock"+  b.isDpt);
                }
            }
            
            
            /* Fire the "session started" event  */
            this.started = true;
            new Handler().postDelayed(new ListenerNotifier(this), 500);
            
            
            Log.i("ACMELanguage",restored+"");
                    
            return true;
        }
        
        /* We get here if we have no saved block data available.
         * Construct and execute the starter task. 
         */
        
        ApiRequestTask startTask = new ApiRequestTask(this.context,
                this.activity, 
                new SessionInitHandler(this),
                HttpMethod.POST,
                "Client/MT/StartSession",
                false);

        this.tasks.add(startTask);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            startTask.execute(new String[0]);
        }
        
        return true;
    }
    
    /**
     * Execute a background task to download an audio file
     * @param b
     * @param id 
     */
    final void downloadAudio(TextBlock3 b, int id) {
        
        // A plain thread that is not added to tasks, so the cancellation in startSession does not
        // stop it.
        Runnable r = new AudioFetchTask2(this, b, id);
        Thread thrd = new Thread(r);
        thrd.start();
    }
    
    /**
     * Download image for a given ID in a background thread
     * @param b
     * @param id 
     */
    final void downloadImage(TextBlock3 b, int id) {
        
        Runnable r = new ImageFetchTask2(this, b, id);
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Asks the backend to prompt a redo of the given text block.
     * @param textBlockId 
     */
    public void promptBlockRedo(final int textBlockId) {
        
        // The view is told first, before the request result is known.
        this.view.showLoader();
        
        String nV = "Client/MT/BlockRedoPrompt/"+ String.valueOf(textBlockId);
        
        /* Set up the api task to perform request */
        ApiRequestTask redoPromptTask = new ApiRequestTask(this.context,
                this.activity, 
                new PromptListener(this, textBlockId), 
                HttpMethod.GET,
                nV,
                false);
        
        // Only this request gets a custom timeout. The other requests here keep the ApiRequestTask
        // defaults.
        redoPromptTask.setTimeouts(5000);
        this.tasks.add(redoPromptTask);
        
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            redoPromptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            redoPromptTask.execute(new String[0]);
        }
        
         
    }
    
    /**
     * Sends a text block from the MT session to the DPT.
     * @param textBlockId 
     */
    public void sendBlockToDpt(int textBlockId) {
        
        // Precondition: the id must be in blocks. findBlock returns null otherwise, and the
        // listener would receive null before setDone is reached.
        TextBlock3 b = this.findBlock(textBlockId);
        
        if (this.listener!=null) {
            this.listener.onBlockStatusChanged(b);

        }

        // The block is marked not done before the POST, so it stays unfinished until
        // BlockSendListener handles the response.
        b.setDone(false);
        b.supportReal = false;
        
        String apiV = "Client/DPT/FromMT/" + String.valueOf(textBlockId);
        
        /* Set up the api task to perform request */
        ApiRequestTask sendDptTask = new ApiRequestTask(this.context,
                this.activity, 
                new BlockSendListener(this, b, textBlockId), 
                HttpMethod.POST,
                apiV,
                false);  

         this.tasks.add(sendDptTask);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sendDptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            sendDptTask.execute(new String[0]);
        }
         
    }
    
    /**
     * Requests the provider's data for a block. Retries after
     * 3 seconds while the session is paused.
     * @param blockRetrievedId 
     */
    public void requestBlockFromProvider(final int blockRetrievedId) {  

        // While paused, this re-posts itself every 3000 ms with no limit until paused is false.
        if(this.paused) {
            new Handler().postDelayed(new SessionCallTask(this, blockRetrievedId), 3000);
        } else {
            /* Find block in the loaded blocks */
            TextBlock3 b = this.findBlock(blockRetrievedId);

            // An id that is not in blocks is dropped silently, with no request and no callback.
            if (b!=null) {

                String apiQ = "Client/DPT/BlockDataFromProvider/" + blockRetrievedId;

                /* Set up the api task to perform request */
                ApiRequestTask providerRequestTask = new ApiRequestTask(this.context,
                        this.activity, 
                        new AudioResponseHandler(this, b), 
                        HttpMethod.GET,
                        apiQ,
                        false);

                this.tasks.add(providerRequestTask);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    providerRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    providerRequestTask.execute(new String[0]);
                }
            } 
        }
    }
    
    /**
     * Asks the server to redo the text block asynchronously. 
     * @param blockId 
     */
    public void redoBlockAsync(final int blockId) {
        
        // Precondition: the block must exist, because b.isDpt is read without a null check.
        TextBlock3 b = this.findBlock(blockId);
        
        /* Guard: abort if block is meant for DPT */
        if(b.isDpt)
            return;
        
        // The listener hears onBlockCompleted before the redo request is sent. DPT blocks return
        // above, before this notification.
        if (this.listener!=null) {
            this.listener.onBlockCompleted(b);
        }
        
        String nV = "Client/MT/BlockRedoAsync/" + 
                String.valueOf(blockId)+ "/Y";
            
        /* Set up the api task to perform request */
        ApiRequestTask redoTask = new ApiRequestTask(this.context,
            this.activity,                  
            new RecvdInfoHandler(this, b, blockId), 
            HttpMethod.POST,
            nV,
            false);
        
         this.tasks.add(redoTask);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            redoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            redoTask.execute(new String[0]);
        }
        
    }
    
    /**Sends image or audio block data to the server.  */
    private void sendMediaBlock(int blockId) {
        
        // fromLanguage and toLanguage must already be set, by restoreSession or a session start,
        // or getInt fails.
        JSONObject params = new JSONObject();
        TextBlock3 b = this.findBlock(blockId);
        
        try {

            params.put("TextBlockRecvdId", this.textBlockRecvdId);
            params.put("RetrieveTextBlockRecvd", true);
            params.put("TextSessionId", this.textSessionId);
            params.put("TextBlockId", blockId);
            params.put("Done", true);
            params.put("MTFromLanguageId", this.fromLanguage.getInt("LanguageId"));
            params.put("MTToLanguageId", this.toLanguage.getInt("LanguageId"));
            params.put("ImageMTAsync", "Y");
            params.put("AudioMTAsync", "Y");

            if (b.mImage!=null) {

                JSONArray imgList = new JSONArray();
                JSONObject imgDetail = new JSONObject();
                imgDetail.put("DeviceImageSendId", b.mImage.deviceVersionId);
                imgDetail.put("TextImageId", b.mImage.imageId);
                imgDetail.put("ImageObject", b.mImage.imageObject);
                imgList.put(imgDetail);

                /* Add to request */
                params.put("ImageList", imgList);
            }
            if (b.mAudio!=null) {
                JSONArray imgList = new JSONArray();
                JSONObject imgDetail = new JSONObject();
                imgDetail.put("DeviceAudioSendId", b.mAudio.requestId);
                imgDetail.put("TextAudioId", b.mAudio.providerId);
                imgDetail.put("AudioObject", b.mAudio.payload);
                imgList.put(imgDetail);

                /* Add to request */
                params.put("AudioList", imgList);
            }


        } catch (JSONException ex) {

            // After a JSONException the listener is notified, but the request is still sent. Its
            // body holds only the keys added before the failure.
            if (this.listener!=null) {
                this.listener.onSessionRefreshed();
            }
            
            ex.printStackTrace();
        }

        /* Set up the api task to perform request */
        ApiRequestTask sendBlockTask = new ApiRequestTask(this.context,
                this.activity, 
                new ImageOnlyHandler(this, b, blockId),
                HttpMethod.POST,
                "Client/MT/BlockData",
                false);  
        this.tasks.add(sendBlockTask);

        sendBlockTask.setJsonBody(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sendBlockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            sendBlockTask.execute(new String[0]);
        }
    }
        
    /** 
     * Adds an image block to the blocklist and 
     * spawns the request task to send the information
     * to the server */
    public void addImageBlock(ImageRef imgRef) { 
        
        // The new block takes the session's current textBlockId, which is not advanced here.
        // sendMediaBlock looks it up with findBlock, which returns the first block in the list
        // carrying that id.
        TextBlock3 textB = new TextBlock3(this.textBlockId, this.textSessionId, this);
        textB.mImage = imgRef;
        
        if (this.blocks==null) {
            this.blocks = new ArrayList();
        }

        this.blocks.add(textB);
        this.sendMediaBlock(textB.textBlockId); 
    }
    
    /** 
     * Adds an audio block to the blocklist and 
     * spawns the request task to send the information
     * to the server */
    public void addAudioBlock(CallRecord rec) { 
        
        TextBlock3 textB = new TextBlock3(this.textBlockId, this.textSessionId, this);
        textB.mAudio = rec;
        
        if (this.blocks==null) {
            this.blocks = new ArrayList();
        }

        this.blocks.add(textB);
        this.sendMediaBlock(textB.textBlockId); 
        
    }
    
    /**
     * Adds a text block to the list of text blocks and 
     * sends a request to th server.
     * @param content 
     */
    public void addTextBlock(String content) {
        
        TextBlock3 textB = new TextBlock3(this.textBlockId, this.textSessionId, this);
        textB.content = content;
        
        if (this.blocks==null) {
            this.blocks = new ArrayList();
        }

        this.blocks.add(textB);
        this.sendTextBlock(textB.textBlockId); 
    }
    
    /**
     * Trims the list of blocks to the last 10 blocks.
     */
    public void trimBlocks() {
        
        // Keeps the newest 10 entries. With 13 blocks, indices 3 to 12 are copied.
        ArrayList nL = new ArrayList();
        
        if (this.blocks.size()>10) {
            
            for (int i= this.blocks.size()-10; i < this.blocks.size(); i++) {
                nL.add(this.blocks.get(i));
            }
            
            // Refilling the same list object, instead of replacing the field, keeps any other
            // holder of this list in step with the trim. blocks must be non-null.
            this.blocks.clear();
            this.blocks.addAll(nL);
            nL.clear();
        }
        
    }
    
    /**
     * Requests the data of a text block from the server. Retries
     * after 3 seconds while the session is paused.
     * @param textBlockId
     */  
    public void fetchBlockData(final int textBlockId) {

        // This uses the same 3000 ms paused-retry pattern as requestBlockFromProvider.
        if(this.paused) {
            
            new Handler().postDelayed(new BlockEditRetryTask(this, textBlockId), 3000);
            
        } else {
            /* Find block in the loaded blocks */
            TextBlock3 b = this.findBlock(textBlockId);

           
            // The path carries both ids, for example session 12 and block 40 give
            // "Client/MT/BlockData/12/40".
            String nV = "Client/MT/BlockData/" + String.valueOf(this.textSessionId) 
                    + "/" + textBlockId;


            /* Set up the api task to perform request */
            ApiRequestTask blockEditRequestTask = new ApiRequestTask(this.context,
                    this.activity, 
                    new OnlyImageCallback(this, b, textBlockId), 
                    HttpMethod.GET,
                    nV,
                    false);

            this.tasks.add(blockEditRequestTask);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                blockEditRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                blockEditRequestTask.execute(new String[0]);
            } 
        }    
    }
    
    /**Sends text block data to the server.  */
    private void sendTextBlock(int blockId) {
        
        JSONObject params = new JSONObject();
        TextBlock3 b = this.findBlock(blockId);
        
        try {

            params.put("TextBlockRecvdId", this.textBlockRecvdId);
            params.put("RetrieveTextBlockRecvd", true);
            params.put("TextSessionId", this.textSessionId);
            params.put("TextBlockId", blockId);
            params.put("Done", true);
            params.put("MTFromLanguageId", this.fromLanguage.getInt("LanguageId"));
            params.put("MTToLanguageId", this.toLanguage.getInt("LanguageId"));

            // TypedContent is always present. Null or empty content is sent as "".
            // DeviceTextSendId is always 1.
            if (b.content!=null && b.content.length()>0) {
                JSONObject cont = new JSONObject();
                cont.put("DeviceTextSendId", 1);
                cont.put("Content", b.content);
                params.put("TypedContent", cont);
            } else {
                JSONObject cont = new JSONObject();
                cont.put("DeviceTextSendId", 1);
                cont.put("Content", "");
                params.put("TypedContent", cont);
            }

            if (b.mImage!=null) {

                JSONArray imgList = new JSONArray();
                JSONObject imgDetail = new JSONObject();
                imgDetail.put("DeviceImageSendId", b.mImage.deviceVersionId);
                imgDetail.put("TextImageId", b.mImage.imageId);
                imgDetail.put("ImageObject", b.mImage.imageObject);
                imgList.put(imgDetail);

                /* Add to request */
                params.put("ImageList", imgList);
            }
            if (b.mAudio!=null) {
                JSONArray imgList = new JSONArray();
                JSONObject imgDetail = new JSONObject();
                imgDetail.put("DeviceAudioSendId", b.mAudio.requestId);
                imgDetail.put("TextAudioId", b.mAudio.providerId);
                imgDetail.put("AudioObject", b.mAudio.payload);
                imgList.put(imgDetail);

                /* Add to request */
                params.put("AudioList", imgList);
            }


        } catch (JSONException ex) {
            
            if (this.listener!=null) {
                this.listener.onSessionRefreshed();
            }
            
            // Unlike sendMediaBlock, the failure goes through logError, so it reaches the file log
            // and the tracker.
            this.logError(ex, null, false, false);
        }

       
        /* Set up the api task to perform request */
        ApiRequestTask sendBlockTask = new ApiRequestTask(this.context,
                this.activity, 
                new PostInputCallback(this, b, blockId),
                HttpMethod.POST,
                "Client/MT/BlockData",
                false);  
        this.tasks.add(sendBlockTask);

        sendBlockTask.setJsonBody(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sendBlockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            sendBlockTask.execute(new String[0]);
        }
    }
    
    /**
     * Returns a text block with the given text block id 
     * @param textBlockId
     * @return TextBlock3 instance or Null if unfound
     */
    final TextBlock3 findBlock(int textBlockId) {
        
        // A linear scan that returns the first match, or null when the id is absent. blocks must
        // be non-null.
        TextBlock3 b = null;
        
        /* Find block in the loaded blocks */
        for (TextBlock3 block : (ArrayList<TextBlock3>)this.blocks) {
            if (block.textBlockId==textBlockId) {
                b = block;
                break;
            } 
        }
        
        return b;
    }
    
    /**
     * Load blocks prior to the blocks
     * that are already loaded*/
    public void loadMoreBlocks() {
        
        // Because of short-circuit evaluation, blocks.size() runs only when sessionStore is set,
        // which happens only after startSession has run. blocks must be non-null at that point.
        if (this.sessionStore!=null && this.blocks.size()>0) {
            /* Launch tasks for loading block data */

            int firstBlockId = ((TextBlock3)this.blocks.get(0)).textBlockId;

            JSONArray blocks = this.sessionStore.loadBlocks(firstBlockId);
            if (blocks!=null && blocks.length() >0) {
                for (int i=0; i< blocks.length(); i++) {

                    try {

                        JSONObject jsB;
                        jsB = blocks.getJSONObject(i);

                        if ( this.blocks== null) {
                            this.blocks= new ArrayList ();
                        }
                        // Inserting at index i keeps the stored order ahead of the existing
                        // blocks. Existing [5, 6] plus loaded [3, 4] gives [3, 4, 5, 6].
                        this.blocks.add(i, new TextBlock3(jsB, this.self));

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }


                // The loop walks every block, not just the new ones, so downloads and delayed
                // reloads are queued again for blocks that were already loaded and still
                // unfinished.
                for (TextBlock3 b : (ArrayList<TextBlock3>)this.blocks) {

                    if (b.mAudio!=null && (!b.mAudio.isSuccessful && b.mAudio.providerId!=0)) {
                        this.downloadAudio(b, b.mAudio.providerId);
                    }
                    if (b.mImage!=null && (!b.mImage.finishDownload && b.mImage.imageId!=0)) {
                        this.downloadImage(b, b.mImage.imageId);
                    }

                    if(!b.done && !b.isDpt) {
                        new Handler().postDelayed(new BlockEditTask(this, b.textBlockId), 2000);
                    } else if(!b.done && b.isDpt) {
                        new Handler().postDelayed(new BlockCloseTask(this, b.textBlockId), 1000);
                    }
                }
            }
        }
        
        
         /* Fire the "session started" event  */
        if (this.listener!=null) {
            // The listener is notified even when nothing older was found or sessionStore is null.
            listener.onSessionStarted();
        }
    }
    
    /**
     * Save the initial session data to the 
     * session store file
     */
    public final void saveSession() {
        
        JSONObject saveDetails = new JSONObject();
        
        try {
            saveDetails.put("TextSessionId", this.textSessionId);
            saveDetails.put("TextBlockId", this.textBlockId);
            // These lowercase keys must match the ones read in restoreSession.
            saveDetails.put("fromlanguage", this.fromLanguage);
            saveDetails.put("tolanguage", this.toLanguage);
            
            JSONArray fromListA = new JSONArray();
            JSONArray toListA = new JSONArray();
            
            // fromList and toList must be non-null, or the loop throws NullPointerException, which
            // is not caught here.
            for (JSONObject l : (ArrayList<JSONObject>)this.fromList ) {
                fromListA.put(l);
            }
            
            saveDetails.put("fromlist", fromListA);
            
            for (JSONObject l : (ArrayList<JSONObject>)this.toList ) {
                toListA.put(l);
            }
            
            saveDetails.put("tolist", toListA);
            
            
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        
        // After a JSONException, whatever keys were put so far are still saved. restoreSession
        // then rejects the set if any required key is missing.
        this.sessionStore.saveLanguageSet(saveDetails);
    }
    
    /**
     * Restores the client's languages for conversing and 
     * session id and block id from persistent storage.
     * @return true if operation as successful, otherwise false 
     */
    final boolean restoreSession() {
        boolean loaded = false;
        
        JSONObject savedLanguageSet = this.sessionStore.loadLanguageSet();
        
        if (savedLanguageSet!=null) {
    
            try {
                
                // All six keys must be present and non-null, and both lists must be non-empty.
                // Otherwise loaded stays false.
                if (!savedLanguageSet.isNull("fromlanguage") && !savedLanguageSet.isNull("tolanguage") &&
                        !savedLanguageSet.isNull("fromlist") && !savedLanguageSet.isNull("tolist") &&
                        !savedLanguageSet.isNull("TextSessionId") && !savedLanguageSet.isNull("TextBlockId")) {

                    JSONArray fromL =  savedLanguageSet.getJSONArray("fromlist");
                    JSONArray toL = savedLanguageSet.getJSONArray("tolist");

                    if (fromL.length()!=0 && toL.length()!=0) {

                        // Fields are assigned one by one. An exception later in this block leaves
                        // earlier fields changed even though false is returned.
                        this.fromLanguage = savedLanguageSet.getJSONObject("fromlanguage");
                        this.toLanguage = savedLanguageSet.getJSONObject("tolanguage");


                        if (this.fromList==null) {
                            this.fromList = new ArrayList();
                        }

                        if (this.toList==null) {
                            this.toList = new ArrayList();
                        }

                        // The stored lists replace the entries (the session start fills them
                        // before it restores).
                        this.fromList.clear();
                        this.toList.clear();
                        for(int i =0; i < fromL.length(); i++) {
                            JSONObject obj = fromL.getJSONObject(i);
                            this.fromList.add(obj);
                        }

                        for(int i =0; i < toL.length(); i++) {
                            JSONObject obj = toL.getJSONObject(i);
                            this.toList.add(obj);
                        }

                        this.textSessionId = savedLanguageSet.getInt("TextSessionId");
                        this.textBlockId = savedLanguageSet.getInt("TextBlockId");

                        loaded = true;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        
        return loaded;
    }
    
    /**
     * Sends a request to the server switching the language pair 
     * being used by the current session.
     */
    public void switchLanguage() {
        
        ApiRequestTask task = new ApiRequestTask(this.context,
                this.activity, 
                new SwitchLanguageCallback(this),
                HttpMethod.POST,
                "Client/MT/SwitchLanguage",
                false);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }
    }
    
    /**
     * Set the from language for current client
     * @param obj 
     */
    public void setFromLanguage(JSONObject obj) {
        
        int langId = 0;
        
        try {
            // A missing or non-numeric LanguageId pauses the session through the listener, and no
            // request is sent.
            langId = obj.getInt("LanguageId");
            
        }catch(JSONException e) {
            if (this.listener!=null) {
                this.listener.onSessionPaused();
            }
            
            this.logError(e, null, false, false);
            return;
        }
        
        String nV = "Client/MT/FromLanguage/" + String.valueOf(langId);
        
        /* Spawn a AsyncTask to handle the tasks */
        ApiRequestTask task = new ApiRequestTask(this.context,
                this.activity, 
                new SetFromLanguageCallback(this, obj),
                HttpMethod.POST,
                nV,
                false);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }
    }
    
    /**
     * Set the to language for current client
     * @param obj 
     */
    public void setToLanguage(JSONObject obj) {
        
        int langId = 0;
        
        try {
            // This has the same failure rule as setFromLanguage: the listener is paused and
            // nothing is sent.
            langId = obj.getInt("LanguageId");
            
        }catch(JSONException e) {
            if (this.listener!=null) {
                this.listener.onSessionPaused();
            }
            
            this.logError(e, null, false, false);
            return;
        }
        
        String nV = "Client/MT/ToLanguage/" + String.valueOf(langId);
        
        /* Spawn a AsyncTask to handle the tasks */
        ApiRequestTask task = new ApiRequestTask(this.context,
                this.activity, 
                new SetToLanguageCallback(this, obj),
                HttpMethod.POST,
                nV,
                false);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }
    } 
    
    /** Logs an error to the system.
     * 
     * @param ex - Exception error occured 
     * @param customMsg - message to display along side original message
     * @param dOnly - whether the exception message is logged with the custom message
     * @param fatal - whether the error is reported as fatal
     */
    final void logError(Exception ex, String customMsg, boolean dOnly, boolean fatal) {
        
        // A null message, an empty message or a single space counts as no custom message. A
        // two-space message is still used.
        if (customMsg!=null && (!customMsg.equalsIgnoreCase("") 
                && !customMsg.equalsIgnoreCase(" "))) {

            // With dOnly false, the custom message replaces the exception message. With dOnly
            // true, both are written, the custom one after "(CONT): ".
            if (!dOnly) {
                
                FileLogger.getInstance()
                        .log(ErrorFormatter
                                .format(Thread.currentThread().getName(), ex) 
                                + ": " + customMsg, 
                                'e', 
                                "Acme-AcmeMTManager..", 
                                true);
                
            } else {
                
                FileLogger.getInstance()
                        .log(ErrorFormatter
                                .format(Thread.currentThread().getName(), ex) 
                                + ": " + ex.getMessage() + "\n(CONT): " + customMsg, 
                                'e', 
                                "Acme-AcmeMTManager..", 
                                true);
                
            }
                
        } else {
            
            
            FileLogger.getInstance()
                    .log(ErrorFormatter
                            .format(Thread.currentThread().getName(), ex) 
                            + ": " + ex.getMessage(), 
                            'e', 
                            "Acme-AcmeMTManager..", 
                            true);
        }
        
        // Every call reaches this point whichever branch logged above, so each logged error is
        // also passed to the tracker.
        this.tracker
                .send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                    .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex))
                    .setFatal(fatal)
                    .build());
        
    }
        
}
