/*
 * Drives three exchanges with the server for the rating screen: fetching evaluation questions,
 * posting the user's answers and posting free-text feedback. Each public method calls clearState,
 * keeps the given VoidListener in callback, builds the request body and hands a callback object
 * from this package to apiClient. That callback later fills questions, questionsJson, responseJson
 * or webAddress and calls callback.onDone. Only one listener is kept, so a request started before
 * an earlier reply arrives replaces the listener that reply will call. reportError writes
 * exceptions both to the file log and to the analytics tracker.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.VoidListener;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.model.RatingItem;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingSummary {
    /**
     * Used by the callbacks for resources and to start alert activities, and here to find the
     * progress bar; if that view is absent from its layout, progressBar is null.
     */
    Activity activity;
    private AppSettings apiClient;
    /**
     * Listener of the most recent request; each callback calls onDone on whatever is stored here
     * when its reply arrives.
     */
    VoidListener callback;
    Context context;
    /**
     * Raw array and object from the latest questions reply, kept next to the parsed list; both
     * start empty rather than null.
     */
    JSONArray questionsJson;
    JSONObject responseJson;
    /**
     * Filled by EvalQuestionsCallback with one RatingItem per question and read by callers after
     * onDone.
     */
    public ArrayList questions;
    private ProgressBar progressBar;
    /**
     * Set from the Content field of the answers reply; keeps its previous value, null at first,
     * when no Content comes back.
     */
    public String webAddress;
    private ImageUtils settings;
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Set only on debug builds; gates the step-by-step logs here and in the callbacks, while error
     * logs are written regardless.
     */
    boolean verbose;

    // Lets the response callbacks reach the private helpers below.
    static void logRequestFor(RatingSummary ratingSummary, int responseCode, String responseText, String endpoint, HttpMethod httpMethod) {
        ratingSummary.logRequest(responseCode, responseText, endpoint, httpMethod);
    }

    static void reportErrorFor(RatingSummary ratingSummary, Exception exception, String additionalInfo, boolean withMessage, boolean fatal) {
        ratingSummary.reportError(exception, additionalInfo, withMessage, fatal);
    }

    public RatingSummary(Context context, Activity activity) {
        this.questionsJson = new JSONArray();
        this.responseJson = new JSONObject();
        this.questions = new ArrayList();
        // The application object must be an AnalyticsApplication, or this cast throws
        // ClassCastException and construction fails; the tracker is fetched first because the
        // crash handler installed next needs it.
        this.tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        // The handler installed before is passed in; CrashReporter does not wrap an earlier one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.tracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));
        this.context = context;
        this.activity = activity;
        this.apiClient = new AppSettings(this.context, this.activity);
        this.settings = new ImageUtils(this.context);
        // verbose keeps its default false unless AppConfig reports a debug build.
        if (AppConfig.isDebugBuild(this.context)) {
            this.verbose = true;
        }
        this.progressBar = (ProgressBar) this.activity.findViewById(R.id.custom_progress_circle);
    }

    /**
     * Sends a GET to Client/Request/EvalQuestion; EvalQuestionsCallback appends the results to
     * questions before calling the listener.
     */
    public void loadEvalQuestions(VoidListener voidListener) {
        clearState();
        this.callback = voidListener;
        this.apiClient.sendGetRequest(new EvalQuestionsCallback(this), "Client/Request/EvalQuestion");
    }

    /**
     * Each RatingItem becomes one object with EvalQuestionId (taken from getQuestionId), Question
     * and Score. If any put fails, that item is reported and left out of the array. An empty list
     * posts an empty array.
     */
    public void submitAnswers(ArrayList arrayList, VoidListener voidListener) {
        // Runs before the listener is replaced, as in the other two request methods.
        clearState();
        this.callback = voidListener;
        JSONArray jSONArray = new JSONArray();
        int i = 0;
        // Example: two items with ids 3 and 8 produce
        // [{"EvalQuestionId":3,...},{"EvalQuestionId":8,...}] in list order, each with its title
        // as Question and its rating as Score.
        while (i < arrayList.size()) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("EvalQuestionId", ((RatingItem) arrayList.get(i)).getQuestionId());
                if (this.verbose) {
                    FileLogger.getInstance().log("Added EvalQuestionId " + ((RatingItem) arrayList.get(i)).getQuestionId() + " to jsonObject...", 'd', "Acme-AcmeRatingSumma", false);
                }
                jSONObject.put("Question", ((RatingItem) arrayList.get(i)).getTitle());
                if (this.verbose) {
                    FileLogger.getInstance().log("Added Question " + ((RatingItem) arrayList.get(i)).getTitle() + " to jsonObject...", 'd', "Acme-AcmeRatingSumma", false);
                }
                jSONObject.put("Score", ((RatingItem) arrayList.get(i)).getRating());
                if (this.verbose) {
                    FileLogger.getInstance().log("Added Score " + ((RatingItem) arrayList.get(i)).getRating() + " to jsonObject...", 'd', "Acme-AcmeRatingSumma", false);
                }
                jSONArray.put(jSONObject);
                if (this.verbose) {
                    FileLogger.getInstance().log("Added jsonObject to jsonArray...", 'd', "Acme-AcmeRatingSumma", false);
                }
            } catch (JSONException e) {
                reportError(e, null, false, false);
            }
            i++;
        }
        if (this.verbose) {
            FileLogger.getInstance().log(new StringBuilder(String.valueOf("Completed jsonArray: ")).append(jSONArray.toString()).toString(), 'd', "Acme-AcmeRatingSumma", false);
        }
        // Posts to the same path that loadEvalQuestions reads with GET; EvalAnswersCallback stores
        // any returned Content in webAddress.
        this.apiClient.sendPostArrayRequest(new EvalAnswersCallback(this), "Client/Request/EvalQuestion", jSONArray);
    }

    /**
     * Sends {"Content": str} to Client/Feedback. A null str makes JSONObject.put drop the key, so
     * {} is sent. FeedbackCallback calls the listener only on a 200 status.
     */
    public void sendFeedback(String str, VoidListener voidListener) {
        clearState();
        this.callback = voidListener;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Content", str);
        } catch (JSONException e) {
            reportError(e, null, false, false);
        }
        this.apiClient.sendPostRequest(new FeedbackCallback(this), "Client/Feedback", jSONObject);
    }

    private void logRequest(int responseCode, String responseText, String endpoint, HttpMethod httpMethod) {
    }

    private void clearState() {
    }

    final void onFatalError() {
    }

    /**
     * The log text depends on additionalInfo. A null, empty or single-space additionalInfo logs the exception message.
     * With withMessage, additionalInfo is appended after the message. Otherwise additionalInfo replaces the message. The formatted
     * thread and exception text always leads, and the same text goes to the tracker together with
     * fatal.
     */
    private void reportError(Exception exception, String additionalInfo, boolean withMessage, boolean fatal) {
        // equalsIgnoreCase gains nothing for "" and " ", so the test is an exact match, and a
        // string of two spaces counts as real info.
        if (additionalInfo == null || additionalInfo.equalsIgnoreCase("") || additionalInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e', "Acme-AcmeRatingSumma", true);
        } else if (withMessage) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): " + additionalInfo, 'e', "Acme-AcmeRatingSumma", true);
        } else {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), exception) + ": " + additionalInfo, 'e', "Acme-AcmeRatingSumma", true);
        }
        // Sent after the file log in every branch, so each call produces exactly one tracker hit.
        this.tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), exception)).setFatal(fatal).build());
    }
}
