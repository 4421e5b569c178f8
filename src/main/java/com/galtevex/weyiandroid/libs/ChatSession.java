/*
 * Holds the state of one chat session against the Client/DPT API and starts each request, pairing
 * it with a callback class that parses the reply, writes results back into this object's fields
 * and notifies the DptManagerListener. Requests go through ApiRequestTask built from the stored
 * context and activity, so both must be valid when a fetch method runs. Callbacks read and write
 * the shared fields directly: queryId and fullRefresh from list replies, fromList, toList and the
 * selections from language replies, evalQuestionList from question replies. setToLanguage depends
 * on toList having been filled by a language reply first.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.DptTextListFragment;
import com.galtevex.weyiandroid.TextChatDialogFragment;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.model.RatingItem;
import com.galtevex.weyiandroid.requests.HttpMethod;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSession {

    /**
     * Shared log tag; the callback classes in this package log under it through manager.TAG.
     */
    static final String TAG = "Lumo-LumoDPTManager.";

    // Engine Controls
    private DptTextListFragment session;
    public TextChatDialogFragment config;
    /**
     * Receives the results and errors from the callbacks; set it through setListener before
     * issuing requests.
     */
    public DptManagerListener listener;
    /**
     * Google Analytics tracker taken from the application; logError sends exception hits through
     * it.
     */
    private Tracker t;

    // Important vars
    Context context;
    Activity activity;
    ArrayList runningTasks;
    public ArrayList pendingRequests;
    /**
     * queryId is appended to the fetchList endpoint and is replaced by FetchListCallback with the
     * DPTListQueryId of each list reply, so the next fetchList continues from the id the server
     * returned.
     */
    public int textSessionId = 0, textBlockId = 0, queryId = 0; //the starting value.
    /**
     * Set by FetchListCallback from FullRefresh, and reset to false when a list reply omits that
     * key.
     */
    public boolean fullRefresh = false;

    // Language vars
    public JSONObject fromSelected, toSelected;

    // Evaluation Questions vars
    JSONArray evalQuestions = new JSONArray();
    JSONObject evalQuestion = new JSONObject();
    /**
     * Holds RatingItems built by EvalQuestionCallback, which appends without clearing, so each
     * fetchEvalQuestion adds to what earlier replies left here.
     */
    public ArrayList evalQuestionList = new ArrayList();

    // Query vars
    ArrayList queryResults;
    /**
     * postEvalAnswers reads blockId from it and CancelPendingCallback hands it to onBlockAdded, so
     * it must be set before either runs.
     */
    public TextBlock2 textBlock;
    /**
     * Both language callbacks clear these and refill them with the JSONObject entries of the From
     * and To arrays; setToLanguage searches toList.
     */
    public ArrayList fromList, toList;


    /* Constructor */

    public ChatSession(Context context, Activity activity){

        // get the Tracker
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        // The cast requires the app's Application class to be AnalyticsApplication; otherwise
        // construction fails with ClassCastException.
        t = application.getTracker();

        // Install a default handler that reports uncaught exceptions
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)){
            // The instanceof check keeps each later session from wrapping the handler again; the
            // new CrashReporter receives the previous default handler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(t, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext() ) );
        }

        // Setup data
        this.context = context;
        this.activity = activity;
        runningTasks = new ArrayList();
        if(pendingRequests == null){ pendingRequests = new ArrayList(); }
        pendingRequests.clear();

        // Cancel running tasks.
        Iterator i = runningTasks.iterator();
        while(i.hasNext()){
            ApiRequestTask task = (ApiRequestTask) i.next();
            task.cancel(true);
        }
        runningTasks.clear();
    }


    public void setListener(DptManagerListener listener){
        this.listener = listener;
    }

    public void setSession(DptTextListFragment session) { this.session = session; }

    public void setConfig(TextChatDialogFragment config){ this.config = config; }

    public void fetchList(){

        // Fetch a list from API
        FetchListCallback successHandler = new FetchListCallback(this);
        // queryId starts at 0, so the first request goes to Client/DPT/0.
        String endpoint = "Client/DPT/" + queryId;
        new ApiRequestTask(context, activity, successHandler, HttpMethod.GET, endpoint, false).execute();
    }

    public void cancelPendingRequest(int blockId){

        JSONObject parameters = new JSONObject();
        try{
            // The body carries the same reason code and an empty note on every call; only the
            // block id in the path varies.
            parameters.put("DPTActionReasonCodeId", 999);
            parameters.put("Note", "");
        }catch(JSONException e){
            if(listener != null){ listener.onFatalError("CancelPendingRequest was unable to construct outbound JSON Object."); }
            logError(e, null, false, false);
        }

        // On success this callback reports the current textBlock, not anything parsed from the
        // reply.
        CancelPendingCallback successHandler = new CancelPendingCallback(this);
        String endpoint = "Client/DPT/Cancel/" + blockId;
        ApiRequestTask request = new ApiRequestTask(context, activity, successHandler, HttpMethod.POST, endpoint, false);
        request.setJsonBody(parameters);
        request.execute();
    }

    public void blockDataFromProvider(int providerId){

        DptUpdateCallback successHandler = new DptUpdateCallback(this);
        String endpoint = "Client/DPT/BlockDataFromProvider/" + providerId;
        new ApiRequestTask(context, activity, successHandler, HttpMethod.GET, endpoint, false).execute();
    }

    public void blockData(int blockId){

        BlockFetchCallback successHandler = new BlockFetchCallback(this);
        String endpoint = "Client/DPT/BlockData/" + blockId;
        new ApiRequestTask(context, activity, successHandler, HttpMethod.GET, endpoint, false).execute();
    }

    /**
     * Starts a plain new thread per call; the task gets this session, the block and the audio
     * id.
     */
    final void fetchAudio(TextBlock2 tb, int audioId){
        new Thread(new AudioRequestTask(this, tb, audioId)).start();
    }

    final void fetchImage(TextBlock2 tb, int imageId){
        // Same pattern as fetchAudio, but runs an ImageRequestTask for the image id.
        new Thread(new ImageRequestTask(this, tb, imageId)).start();
    }

    public void fetchEvalQuestion(int textBlockId){

        // Fetch the evaluation questions from API
        EvalQuestionCallback successHandler = new EvalQuestionCallback(this);
        String endpoint = "Client/DPT/EvalQuestion/" + textBlockId;
        new ApiRequestTask(context, activity, successHandler, HttpMethod.GET, endpoint, false).execute();
    }

    /**
     * Each element must be a RatingItem or the cast fails. Builds a body such as
     * {"TextBlockId":7,"Answers":[{"EvalQuestionId":3,"Question":"...","Score":4}],"Feedback":""}
     * and posts it to Client/DPT/EvalQuestion.
     */
    public void postEvalAnswers(ArrayList answers){

        JSONArray jsonArray = new JSONArray();

        // Build jsonArray
        for(int i = 0; i < answers.size(); i++) {

            JSONObject jsonObject = new JSONObject();

            // Add each key-value pair to JSONObject
            try {
                jsonObject.put("EvalQuestionId", ((RatingItem)answers.get(i)).getQuestionId());
                FileLogger.getInstance().log("Added EvalQuestionId " + ((RatingItem)answers.get(i)).getQuestionId() + " to jsonObject...", 'd', TAG, false);

                jsonObject.put("Question", ((RatingItem)answers.get(i)).getTitle());
                FileLogger.getInstance().log("Added Question " + ((RatingItem)answers.get(i)).getTitle() + " to jsonObject...", 'd', TAG, false);

                jsonObject.put("Score", ((RatingItem)answers.get(i)).getRating());
                FileLogger.getInstance().log("Added Score " + ((RatingItem)answers.get(i)).getRating() + " to jsonObject...", 'd', TAG, false);

                // Added only after all three puts succeed, so an answer whose fields fail to
                // serialize is left out of the array while the others are still sent.
                jsonArray.put(jsonObject);
                FileLogger.getInstance().log("Added jsonObject to jsonArray...", 'd', TAG, false);

            } catch (JSONException e) {
                logError(e, null, false, false);
            }
        }

        // wrap other input data to complete final object for POST
        JSONObject finalJSON = new JSONObject();

        // Add each key-value pair to finalJSON
        try {
            // textBlock must be non-null here or this line throws.
            finalJSON.put("TextBlockId", textBlock.blockId);
            finalJSON.put("Answers", jsonArray);
            finalJSON.put("Feedback", "");

        } catch (JSONException e) {
            logError(e, null, false, false);
        }

        FileLogger.getInstance().log("Completed finalJSON: " + finalJSON.toString(), 'd', TAG, false);

        // Send to API
        PostEvalAnswersCallback successHandler = new PostEvalAnswersCallback(this);
        String endpoint = "Client/DPT/EvalQuestion";
        ApiRequestTask request = new ApiRequestTask(context, activity, successHandler, HttpMethod.POST, endpoint, false);
        request.setJsonBody(finalJSON);
        request.execute();
    }

    public void fetchLanguages(){

        FetchLanguagesCallback successHandler = new FetchLanguagesCallback(this);
        String endpoint = "Client/DPT/Language";
        new ApiRequestTask(context, activity, successHandler, HttpMethod.GET, endpoint, false).execute();
    }

    public void postFromLanguage(int languageId){

        // The body is an empty object; the language id travels only in the path, and
        // PostFromLanguageCallback rebuilds fromList and toList from the reply.
        JSONObject parameters = new JSONObject();

        PostFromLanguageCallback successHandler = new PostFromLanguageCallback(this);
        String endpoint = "Client/DPT/FromLanguage/" + languageId;
        ApiRequestTask request = new ApiRequestTask(context, activity, successHandler, HttpMethod.POST, endpoint, false);
        request.setJsonBody(parameters);
        request.execute();
    }

    public void setToLanguage(int languageId){

        // Linear search of toList for the first entry whose LanguageId equals languageId; an entry
        // lacking LanguageId is logged, warned about and skipped.
        JSONObject match = null;
        for(Object item : toList){
            JSONObject entry = (JSONObject) item;
            try{
                if(entry.getInt("LanguageId") == languageId){
                    match = entry;
                    break;
                }
            }catch(JSONException e){
                logError(e, null, false, false);
                if(listener != null){ listener.onWarning("JSONException: " + e); };
            }
        }

        if(match != null){
            // A match changes the selection locally only: no request is sent, and the listener
            // receives the matched entry.
            toSelected = match;
            listener.onJsonReceived(match);
        }else{
            listener.onWarning("Set to_language could not be found...");
        }
    }

    /* Error Logging */

    final void logError(Exception e, String addInfo, boolean includeContent, boolean fatal){

        // A null, empty or single-space addInfo logs the exception message; otherwise
        // includeContent chooses between addInfo alone and the message followed by addInfo on a
        // (CONT) line, e.g. addInfo "parse" with includeContent false logs the formatted text, a
        // colon and "parse".
        if(addInfo == null || addInfo.equalsIgnoreCase("") || addInfo.equalsIgnoreCase(" ")){

            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), (e)) + ": " + e.getMessage(), 'e', TAG, true);
        } else{

            if(!includeContent){
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), (e)) + ": " + addInfo, 'e', TAG, true);
            }else{
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), (e)) + ": " + e.getMessage() + "\n(CONT): " + addInfo, 'e', TAG, true);
            }
        }

        // Every call also sends an analytics exception hit with the formatted thread and exception
        // text; fatal only sets that hit's flag and does not stop execution.
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), (e)))
                .setFatal(fatal)
                .build());
    }
}
