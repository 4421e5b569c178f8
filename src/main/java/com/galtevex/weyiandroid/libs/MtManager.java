/*
 * Coordinates a chat session made of text, audio and image blocks. start2 either asks the server
 * for a new session or rebuilds blocks and the language pair from the on-disk TextBlockCache; new
 * blocks are then posted to an endpoint keyed by the language pair, and unfinished ones are
 * fetched again. Network work runs through ApiRequestTask objects whose results go to listener
 * classes that are given this manager, so those classes share its fields (blocks, blockId,
 * sessionId, the language objects). saveState writes the language pair and ids to the cache, and
 * restoreState reads them back. start2 must run first, because it creates the cache that
 * saveState, restoreState and refreshBlocks rely on.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.galtevex.weyiandroid.TextChatFragment;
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

public class MtManager {

    /**
     * Language entries offered on each side. saveState iterates both lists, so they must be
     * non-null before it runs; restoreState appends the cached entries to them.
     */
    public ArrayList<JSONObject> fromList;
    public ArrayList<JSONObject> toList;
    /**
     * Set to true only by a successful cache restore in start2. Once true, later start2 calls just
     * notify the listener instead of rebuilding.
     */
    public boolean started;
    public int deviceLanguageId;
    public String deviceLanguage;
    public  int sessionId;
    /**
     * Blocks in display order, oldest first, as the cache returns them; new blocks are appended at
     * the end and older cached pages are inserted at the front.
     */
    public ArrayList<TextBlock> blocks;
    public TextBlockListener listener;
    public JSONObject fromLanguage;
    public JSONObject toLanguage;
    /**
     * Latest known block id: -1 right after start2 resets it, the newest restored id after a cache
     * load, and 0 once a new block is being sent. The add methods do nothing while it is 0.
     */
    public int blockId;
    /**
     * Created in start2; saveState and restoreState dereference it without a null check.
     */
    TextBlockCache cache ;
    public boolean needsNewSession = false;
    /**
     * While true, fetchBlockData schedules a retry in three seconds instead of sending a request.
     */
    public boolean waiting = false;
    private com.google.android.gms.analytics.Tracker mTracker;
    int retryCount;

    private TextChatFragment uiCallbacks;
    /**
     * Requests started by start2, sendBlock and fetchBlockData; start2 cancels and clears every
     * entry before rebuilding.
     */
    ArrayList<ApiRequestTask> tasks;
    private AppSettings deviceInfo;
    Context context;
    Activity activity;
    /**
     * Handed to TextBlock constructors when blocks are rebuilt from cached JSON.
     */
    MtManager self;
    public void setListener(TextBlockListener listener) {
        this.listener = listener;
    }



    /**
     * The application context must be an AnalyticsApplication, or the cast on the first line
     * throws. Blocks, the cache and the language lists are not created here.
     */
    public MtManager(Context pCtx, Activity app, TextChatFragment callbacks)
    {
        mTracker = ((AnalyticsApplication) pCtx.getApplicationContext()).getTracker();
        // Wraps whatever default handler was installed before, unless a CrashReporter is already
        // the default handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(mTracker, Thread.getDefaultUncaughtExceptionHandler(), pCtx.getApplicationContext()));
        context = pCtx;
        activity =app;
        tasks = new ArrayList<ApiRequestTask>();
        deviceInfo = new AppSettings(context,activity);
        deviceLanguage= deviceInfo.getToken();
        deviceLanguageId = deviceInfo.getSystemLanguageId();
        uiCallbacks = callbacks;
        self = this;
    }



    /**
     * Linear scan for the first block with the given id; returns null when none matches. blocks
     * must already exist.
     */
    final TextBlock findBlock( int textBlock )
    {
        TextBlock output = null;
        for( TextBlock tmp : blocks )
        {
            if( tmp.textBlockId == textBlock )
                return tmp;
        }
        return output;
    }


    /**
     * Keeps only the last ten blocks, in their order. Example: with 14 blocks the loop copies
     * indices 4 to 13, then the list is replaced by those ten; with ten or fewer nothing changes.
     */
    public void trimBlocks()
    {
        ArrayList<TextBlock> trimBlocks = new ArrayList<TextBlock>();
        if(blocks.size()>10) {
            for (int i = blocks.size() - 10; i < blocks.size(); i++) {
                trimBlocks.add(blocks.get(i));

            }
            blocks.clear();
            blocks.addAll(trimBlocks);
            trimBlocks.clear();
        }
    }

    /**
     * Swaps the pair, notifies the listener, then persists it, which needs the cache from start2.
     */
    public void swapLanguages()
    {
        JSONObject temp = fromLanguage;
        fromLanguage = toLanguage;
        toLanguage = temp;
        if (listener!=null)
        {

            listener.onLanguagesChanged();
        }
        saveState();
    }

    /**
     * Returns true when a session request was sent or cached blocks were restored. The local
     * started shadows the field, so an already started manager only signals onTextBlocksLoaded and
     * returns false, and only the restore path sets the field.
     */
    public boolean start2()
    {

        //load not over blocks from cache and try to remap the operations
        boolean started = false;
        if (this.started)
        {
            if (listener != null) {
                listener.onTextBlocksLoaded();
            }
        }
        else
        {
            // A new cache each start; its folder is chosen from the stored trial flag and customer
            // id.
            cache = new TextBlockCache(context);
            if( blocks == null )
                blocks = new ArrayList<TextBlock>();
            blocks.clear();
            // Cancelling before the clear drops every request from an earlier start along with the
            // blocks.
            for (ApiRequestTask task : tasks)
            {
                task.cancel(true);
            }
            tasks.clear();
            // -1 means no block is known yet; because it is non-zero, the add methods are not
            // blocked.
            blockId = -1;
            // The flag is consumed here, so the next start2 goes back to the cache path.
            if (needsNewSession)
            {
                needsNewSession = false;
                //Call new API for new session
                ApiRequestTask apiCall = new ApiRequestTask(this.context, this.activity, new SessionInitListener(this), HttpMethod.GET, "Client/MT/StartSession", false);
                tasks.add(apiCall);
                // From API 11, AsyncTask runs serially by default, so the thread pool executor
                // lets these requests run in parallel; older versions lack executeOnExecutor.
                if(Build.VERSION.SDK_INT >= 11) {
                    apiCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    apiCall.execute();
                }
                started = true;
            }
            else {
                // Argument 0 asks for the newest cached page, oldest first. The language set is
                // restored on this path even when no blocks are cached.
                JSONArray previousBlocks = cache.loadBlocks(0);
                boolean haveData = restoreState();
                // Resuming needs both cached blocks and a complete language set; otherwise the
                // server is asked to start a session.
                if (previousBlocks != null && previousBlocks.length() != 0 && haveData) {
                    for (int i = 0; i < previousBlocks.length(); ++i) {
                        JSONObject json = null;
                        try {
                            json = previousBlocks.getJSONObject(i);
                            if (blocks == null)
                                blocks = new ArrayList<TextBlock>();

                            // An entry that fails to parse is skipped and the rest are still
                            // added.
                            blocks.add(new TextBlock(json, self));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Resumes unfinished work per block. Missing audio or image downloads start on
                    // their own threads, and unfinished isDpt blocks are handed to a
                    // DeferredCallTask after one second. Since blocks are oldest first, blockId
                    // ends as the newest restored id.
                    for (TextBlock blk : blocks) {

                        if (blk.mAudio != null && !blk.mAudio.isSuccessful && blk.mAudio.providerId!=0) {
                            downloadAudio(blk, blk.mAudio.providerId);
                            Log.i("ACMELanguage", "Get Audio");
                        }
                        if (blk.mImage != null && !blk.mImage.finishDownload && blk.mImage.imageId!=0) {
                            downloadImage(blk, blk.mImage.imageId);
                            Log.i("ACMELanguage", "Get Image");
                        }
                        if (!blk.done && blk.isDpt) {
                            final int blkid = blk.textBlockId;
                            new Handler().postDelayed(new DeferredCallTask(this, blkid), 1000);
                            Log.i("ACMEBLOCK", "dptblock"+String.valueOf(blk.isDpt));
                        }

                        blockId = blk.textBlockId;

                    }
                    started = true;
                    this.started = true;
                    // The listener is notified half a second later through a NotifyReadyRunnable,
                    // not directly.
                    new Handler().postDelayed(new NotifyReadyRunnable(this), 500);
                    Log.i("ACMELanguage",String.valueOf(haveData));
                } else {
                    // This path posts to the DPT StartSession endpoint, unlike the GET to the MT
                    // endpoint used when needsNewSession was set.
                    ApiRequestTask apiCall = new ApiRequestTask(this.context, this.activity, new ExistingBlocksInitListener(this), HttpMethod.POST, "Client/DPT/StartSession", false);
                    tasks.add(apiCall);
                    if (Build.VERSION.SDK_INT >= 11) {
                        apiCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        apiCall.execute();
                    }
                    started = true;
                }
            }
        }
        return started;
    }




    /**
     * Stores session id, block id, both languages and both language lists as one JSON object. A
     * JSONException stops adding keys, but the partly filled object is still saved.
     */
    final void saveState()
    {
        JSONObject lState = new JSONObject();
        try {
            lState.put("TextSessionId", sessionId);
            lState.put("TextBlockId", this.blockId);
            lState.put("fromlanguage", fromLanguage);
            lState.put("tolanguage", toLanguage);
            JSONArray fromL = new JSONArray();
            for (JSONObject elm : fromList)
            {
                fromL.put(elm);
            }
            lState.put("fromlist", fromL);
            JSONArray toL = new JSONArray();
            for (JSONObject elm : toList)
            {
                toL.put(elm);
            }
            lState.put("tolist", toL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cache.saveLanguageSet(lState);
    }

    /**
     * Returns true only when all six keys are present and non-null and both lists are non-empty.
     * The languages are assigned before the ids are read, so a failing getInt returns false after
     * they have changed. Cached entries are appended to any existing list contents.
     */
    final boolean restoreState() {

        JSONObject json =cache.loadLanguageSet();

                if (json != null) {
                    // parse json
                    try {
                        if (json.isNull("fromlanguage") || json.isNull("tolanguage") || json.isNull("fromlist") || json.isNull("tolist") || json.isNull("TextSessionId") || json.isNull("TextBlockId"))
                            return false;

                        JSONArray fl = json.getJSONArray("fromlist");
                        JSONArray tl = json.getJSONArray("tolist");
                        if (fl.length() == 0 || tl.length() == 0)
                            return false;
                        fromLanguage = json.getJSONObject("fromlanguage");
                        toLanguage = json.getJSONObject("tolanguage");
                        if (fromList == null)
                            fromList = new ArrayList<JSONObject>();
                        if (toList == null)
                            toList = new ArrayList<JSONObject>();
                        for (int i = 0; i < fl.length(); i++) {
                            JSONObject newjsonCategory = fl.getJSONObject(i);
                            fromList.add(newjsonCategory);
                        }
                        for (int i = 0; i < tl.length(); i++) {
                            JSONObject newjsonCategory = tl.getJSONObject(i);
                            toList.add(newjsonCategory);
                        }
                        sessionId = json.getInt("TextSessionId");
                        blockId = json.getInt("TextBlockId");
                        return true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        return false;
    }

    /**
     * Builds a block for the current session holding the typed text and sends it by its id.
     * Setting blockId to 0 first makes every add method ignore later calls until blockId changes
     * elsewhere.
     */
    public void addTextBlock(String content) {
        if (blockId != 0) {
            blockId = 0;
            TextBlock textBlock = new TextBlock(0, sessionId, this);
            textBlock.content = content;
            if (blocks == null)
                blocks = new ArrayList<TextBlock>();
            blocks.add(textBlock);
            sendBlock(textBlock.textBlockId);
        }
    }

    /**
     * Same guard and flow as addTextBlock, with the recording attached instead of text.
     */
    public void addAudioBlock(CallRecord audio)
    {
        if (blockId != 0) {
            blockId = 0;
            TextBlock audioBlock = new TextBlock(0, sessionId, this);
            audioBlock.mAudio = audio;
            if (blocks == null)
                blocks = new ArrayList<TextBlock>();

            blocks.add(audioBlock);
            sendBlock(audioBlock.textBlockId);
        }
    }

    /**
     * Same guard and flow as addTextBlock, with the image reference attached instead of text.
     */
    public void addImageBlock(ImageRef image)
    {
        if (blockId != 0) {
            blockId = 0;
            TextBlock imageBlock = new TextBlock(0, sessionId, this);
            imageBlock.mImage = image;
            if (blocks == null)
                blocks = new ArrayList<TextBlock>();

            blocks.add(imageBlock);
            sendBlock(imageBlock.textBlockId);
        }
    }
    /**
     * Builds the body from the parts the block has: TypedContent when content is non-empty, a
     * one-entry ImageList, and a one-entry AudioList. Done is always true. The block and its
     * content must be non-null. A JSONException while building notifies onRequestFailed but still
     * sends whatever was built.
     */
    private void sendBlock(final int textBlockId)
    {
        JSONObject objects = new JSONObject();
        final TextBlock dBlock = findBlock(textBlockId);
         try
         {
             objects.put("Done", true);
             if (!dBlock.content.equalsIgnoreCase("")) {
                 JSONObject typedContent = new JSONObject();
                 typedContent.put("Content", dBlock.content);
                 typedContent.put("DeviceTextSendId", 1);

                 objects.put("TypedContent", typedContent);
             }
             if (dBlock.mImage != null) {
                 JSONArray imgList = new JSONArray();

                 JSONObject imgObj = new JSONObject();
                 imgObj.put("DeviceImageSendId", dBlock.mImage.deviceVersionId);
                 imgObj.put("TextImageId", dBlock.mImage.imageId);
                 imgObj.put("ImageObject",dBlock.mImage.imageObject);
                 imgList.put(imgObj);
                 objects.put("ImageList", imgList);
             }


             if (dBlock.mAudio != null) {
                 JSONArray audioList = new JSONArray();

                 JSONObject oAudio = new JSONObject();
                 oAudio.put("DeviceAudioSendId", dBlock.mAudio.requestId);
                 oAudio.put("TextAudioId",dBlock.mAudio.providerId);
                 oAudio.put("AudioObject",dBlock.mAudio.payload);
                 audioList.put(oAudio);
                 objects.put("AudioList", audioList);
             }
         }
         catch (JSONException ex)
         {   if (listener!=null)
             {
                 listener.onRequestFailed();
             }
             Log.i("TextNullBugAcme", ex.getLocalizedMessage());
             ex.printStackTrace();
         }

        Log.i("TextNullBugAcme","after1");
        String callString = null;
        try {
            // Example: language ids 3 and 7 give Client/Live/BlockData/3/7. A language without
            // LanguageId ends the call before any request exists.
            callString = "Client/Live/BlockData/" + fromLanguage.getInt("LanguageId") + "/" + toLanguage.getInt("LanguageId");
        }
        catch (JSONException js)
        {
            js.printStackTrace();
            if (listener!=null)
            {
                listener.onRequestFailed();
            }
            return;
        }
        Log.i("TextNullBugAcme", callString);
        Log.i("TextNullBugAcme", objects.toString());
        // The response goes to a PackageImageCallback for this block.
        ApiRequestTask apiCall = new ApiRequestTask(this.context, this.activity, new PackageImageCallback(this, dBlock), HttpMethod.POST,callString , false);
        apiCall.setJsonBody(objects);
        tasks.add(apiCall);
        if(Build.VERSION.SDK_INT >= 11) {
            apiCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            apiCall.execute();
        }
    }



    /**
     * Unlike setToLanguage, this neither assigns fromLanguage nor saves state. It sends the id to
     * the server and passes the language object to a SetFromLanguageListener. The request is not
     * added to tasks, so start2 does not cancel it. A missing LanguageId warns the listener and
     * logs instead.
     */
    public void setFromLanguage(JSONObject language)
    {
        int langId =0;
        try {
            langId = language.getInt("LanguageId");
        } catch (JSONException e) {
            if (listener!=null)
                listener.onSessionWarning();
            logError(e,null,false,false);
            return;
        }
        String callString = "Client/DPT/FromLanguage/"+String.valueOf(langId);
        ApiRequestTask apiCall = new ApiRequestTask(this.context, this.activity, new SetFromLanguageListener(this, language), HttpMethod.POST,callString , false);

        if(Build.VERSION.SDK_INT >= 11) {
            apiCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            apiCall.execute();
        }
    }

    /**
     * Assigns the target language locally without any server call, then notifies and saves.
     */
    public void setToLanguage(JSONObject language)
    {
        this.toLanguage = language;
        if (listener!=null)
            listener.onLanguagesChanged();
        saveState();
    }

    /**
     * Loads the cached page older than the first listed block and inserts it at the front, keeping
     * the list oldest first. Example: if blocks start at id 40 and the cache holds 31 to 39, those
     * nine go to indices 0 to 8. Every block is then checked again for pending downloads, and
     * unfinished isDpt blocks go to RetryCallTask. The listener is notified even without a cache.
     */
    public void refreshBlocks()
    {
        if (cache != null)
        {
            if (blocks.size()>0) {
                int fBlockId = blocks.get(0).textBlockId;
                JSONArray previousBlocks = cache.loadBlocks(fBlockId);
                if (previousBlocks != null && previousBlocks.length() > 0) {
                    for (int i = 0; i < previousBlocks.length(); ++i) {
                        JSONObject json = null;
                        try {
                            json = previousBlocks.getJSONObject(i);
                            if (blocks == null)
                                blocks = new ArrayList<TextBlock>();

                            blocks.add(i, new TextBlock(json, self));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    for (TextBlock blk : blocks) {

                        if (blk.mAudio != null && !blk.mAudio.isSuccessful && blk.mAudio.providerId!=0) {
                            downloadAudio(blk, blk.mAudio.providerId);
                        }
                        if (blk.mImage != null && !blk.mImage.finishDownload && blk.mImage.imageId!=0) {
                            downloadImage(blk, blk.mImage.imageId);
                        }
                        if (!blk.done && blk.isDpt) {
                            final int blkid = blk.textBlockId;
                            new Handler().postDelayed(new RetryCallTask(this, blkid), 1000);
                        }

                    }
                }
            }
        }
        if (listener!=null)
            listener.onTextBlocksLoaded();
    }


    /**
     * Each download runs on a new thread of its own, and the ImageFetchTask gets this manager, the
     * block and the id.
     */
    final void downloadImage(final TextBlock txtBlock , int imageId)
    {
        Thread thread = new Thread(new ImageFetchTask(this, txtBlock,imageId));
        thread.start();

    }

    /**
     * Like downloadImage, but for audio, through an AudioFetchTask.
     */
    final void downloadAudio(final TextBlock txtBlock , int audioId)
    {
        Thread thread = new Thread(new AudioFetchTask(this, txtBlock,audioId));
        thread.start();
    }

    /**
     * While a request is waiting, schedules a TextBlockNotifier for the id in three seconds.
     * Otherwise it requests provider data for the block if the block is in the list; an unknown id
     * does nothing.
     */
    public void fetchBlockData(int textBlockId)
    {
        if (waiting )
        {
            // a request is still pending, so try again later
            final int blkid = textBlockId;
            final Handler handler = new Handler();
            handler.postDelayed(new TextBlockNotifier(this,blkid), 3000);


        }
        else {
            final TextBlock dptBlock = findBlock(textBlockId);

            if (dptBlock != null) {

                String callString = "Client/DPT/BlockDataFromProvider/" + textBlockId;

                ApiRequestTask apiCall = new ApiRequestTask(this.context, this.activity, new TextSendCallback(this, dptBlock), HttpMethod.GET, callString, false);
                tasks.add(apiCall);
                if (Build.VERSION.SDK_INT >= 11) {
                    apiCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    apiCall.execute();
                }

            }
        }
    }

    /**
     * Writes one line to the file logger and sends an exception hit to analytics; ex must be
     * non-null. A null or blank msg logs the exception message. Otherwise, error false logs only
     * msg, and error true logs both, with msg after a (CONT) marker. fatal only sets the analytics
     * flag.
     */
    final void logError(Exception ex , String msg, boolean error, boolean fatal){


        if (msg==null )
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Acme-AcmeMTManager..", true);
        else if (msg.equalsIgnoreCase("") || msg.equalsIgnoreCase(" "))
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Acme-AcmeMTManager..", true);
        else if (!error)
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex)+ ": "+ msg, 'e', "Acme-AcmeMTManager..", true);
        else
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex)+ ": "+ ex.getMessage()+ "\n(CONT): "+msg, 'e', "Acme-AcmeMTManager..", true);

        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex)).setFatal(fatal).build());
    }
}
