/*
 * Shows a full-screen, retained dialog that lists text blocks and keeps the list current by
 * polling. onResume gets a ChatSession from the static connection with a TextListLoadListener, and
 * StartPollingTask runs PollTimerTask every 3000 ms, which calls fetchList while canRefresh is
 * true. The listener's onBlocksLoaded feeds each batch into applyTextList, which merges it into
 * the adapter by TextBlockId. Opening a text dialog, adding a text or closing sets canRefresh
 * false; the next tick then stops polling and starts the activity's call timer. mainActivity must
 * be assigned before the fragment resumes, because the tasks and closeDialog dereference it.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.adapters.TranslationHistoryAdapter;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ChatSession;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class DptTextListFragment extends DialogFragment {

    /**
     * Shared by every instance and handed to each text chat dialog these tasks open; when null,
     * onResume neither creates the loader nor starts polling.
     */
    public static WeyiConnection connection;
    /**
     * Assigned from outside this class; closeDialog, PollTimerTask and the show-dialog tasks
     * dereference it, so it must be set before those run.
     */
    public MainHomeActivity mainActivity;
    // Handlers
    public Timer pollTimer;
    // Root View
    private View rootView;
    // Top View
    private ImageButton closeButton, addButton, emptyAddButton;
    private TextView titleText;
    // UI Variables
    ListView listView;
    /**
     * Holds the list's JSONObject rows; applyTextList and the load listener read and change it.
     */
    TranslationHistoryAdapter adapter;
    /**
     * Points to this fragment and is handed to the text chat dialog as its chatPanel.
     */
    DptTextListFragment self;
    /**
     * Replaced on every onResume; PollTimerTask and applyTextList use whichever session is
     * current.
     */
    ChatSession loader;
    /**
     * Set to loader.queryId after each load by TextListLoadListener.
     */
    int lastPosition = 0;
    /**
     * Set by setupList so that the first resume after a new view resets loader.queryId to 0.
     */
    private Boolean needsReset = true;
    /**
     * Read by PollTimerTask on the timer thread, where false stops polling at the next tick; the
     * dialog-opening paths and closeDialog set it false, and nothing in this class sets it back to
     * true.
     */
    public Boolean canRefresh = true;
    /**
     * Joined into the analytics screen name, giving DialogFragment~DPTTextListActivity.
     */
    private String tagPrefix = "DialogFragment~", screenTag = "DPTTextListActivity";
    private com.google.android.gms.analytics.Tracker tracker;
    private AlertFinishDialog loadingDialog;

    // Network Issue Alerts
    RelativeLayout statusLayout, emptyLayout;
    TextView emptyText;
    Button internetIssueButton;

    /**
     * Builds a title-less dialog whose empty RelativeLayout fills the screen on a black
     * background; the list content comes from onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout dialogRoot = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams dialogLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogRoot.setLayoutParams(dialogLayout);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogRoot);

        // configure the black background and full-screen dialog window
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Uses the flip animation when the dialog window appears and disappears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;

        // Routes the back key to closeDialog, so the timers are stopped as well as the dialog
        // dismissed.
        dialog.setOnKeyListener(new BackKeyListener3(this));

        // Return the created dialog
        return dialog;
    }

    /**
     * Sets up analytics and crash reporting once per fragment instance; because of
     * setRetainInstance, this does not rerun when the activity is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get Application tracker
        AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
        tracker = application.getTracker();

        // Registers handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(),
                getActivity().getApplicationContext()));

        // Screen name for analytics
        String tagName = tagPrefix + screenTag;
        tracker.setScreenName(tagName);

        // Send the analytics hit
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Made non-cancelable, so back presses and outside taps cannot dismiss it once shown.
        loadingDialog = new AlertFinishDialog();
        loadingDialog.setCancelable(false);

        self = this;
        // Keeps this instance across activity recreation, so fields such as the adapter, loader
        // and pollTimer survive while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Sets the flip animation on the host activity's window too, not only on the dialog's.
        this.getActivity().getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;

        rootView = layoutInflater.inflate(R.layout.dpt_activity_textlist, viewGroup, false);

        titleText = (TextView)rootView.findViewById(R.id.dpt_main_title);
        titleText.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.dpt_button)));

        // Top Buttons
        closeButton = (ImageButton)rootView.findViewById(R.id.dpt_close_button);
        addButton = (ImageButton)rootView.findViewById(R.id.dpt_add_button);
        emptyAddButton = (ImageButton)rootView.findViewById(R.id.dpt_empty_add_button);

        // Network Issue Alerts
        statusLayout = (RelativeLayout)rootView.findViewById(R.id.dpt_applicationStatusView);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.dpt_empty_list_layout);
        emptyText = (TextView)rootView.findViewById(R.id.dpt_empty_list_text);
        internetIssueButton = (Button)rootView.findViewById(R.id.dpt_InternetIssueButton);

        // Network issue alert text
        internetIssueButton.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.network_issue_alert)));

        // The banner starts hidden; ShowNetworkIssueTask reveals it when the loader reports an
        // error message.
        statusLayout.setVisibility(View.GONE);
        internetIssueButton.setVisibility(View.GONE);

        // setupList also sets needsReset, so the next onResume restarts the loader at queryId 0.
        setupList();

        return rootView;
    }

    /**
     * Only calls the base class; pausing does not stop the poll timer, which runs until canRefresh
     * turns false or closeDialog cancels it.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are rebound on every resume; each one only holds this fragment.
        bindButtons();

        // Start the loader for the list
        if(connection != null) {
            // A fresh session and load listener are requested on each resume; the listener writes
            // results back into this fragment.
            loader = connection.getCallSession(new TextListLoadListener(this), this);
            // Example: right after a new view, needsReset is true, so queryId goes to 0 once;
            // later resumes leave queryId as the session has it.
            if(needsReset) {
                loader.queryId = 0;
                needsReset = false;
            }
            // Polling starts only when a connection exists; without one, the list stays as built.
            startPolling();

        }
    }

    private void bindButtons() {
        // Bind Top Buttons
        closeButton.setOnClickListener(new BackButtonListener(this));

        addButton.setOnClickListener(new AddButtonListener(this));

        emptyAddButton.setOnClickListener(new EmptyAddButtonListener(this));

    }

    /**
     * Builds the adapter and list for a new view and wires row taps to ItemClickListener.
     */
    private void setupList() {
        // Create list view and configure
        listView = (ListView)rootView.findViewById(R.id.dpt_request_window);
        adapter = new TranslationHistoryAdapter(getActivity()
                .getApplicationContext()
                , R.layout.dpt_list_bubble);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setStackFromBottom(true);

        listView.setOnItemClickListener(new ItemClickListener(this));

        needsReset = true;
        adapter.registerDataSetObserver(new ListDataObserver(this));
    }

    /**
     * Posts StartPollingTask to the UI thread, which creates a new Timer; does nothing once the
     * fragment has no activity.
     */
    public void startPolling() {
        if(this.getActivity() != null) {
            this.getActivity().runOnUiThread(new StartPollingTask(this));
        }
    }

    /**
     * After detaching, reflection looks up the private mChildFragmentManager field two classes
     * above TextFragment and sets it to null on this instance; a missing field or refused access
     * is rethrown as an unchecked RuntimeException out of onDetach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the child fragment manager by reflection
        try {
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Merges one batch of JSONObject blocks into the adapter. With loader.fullRefresh set, the
     * adapter is cleared and every entry is added in order, with no refresh posted here. Otherwise
     * each non-null entry is matched by TextBlockId: an unknown id is added, a ToDelete of Y in
     * any case removes the match, and anything else replaces the match at its position. Example: a
     * batch holding id 7 with ToDelete "y", while row 7 is listed, removes row 7. A JSONException
     * on one entry is logged, and the loop goes on with the next.
     */
    void applyTextList(ArrayList textList) {
        int pos;

        if(loader.fullRefresh) {
            adapter.clear();
            for(Object j : textList) {
                // Every entry must be a JSONObject, or the cast throws.
                JSONObject i = (JSONObject)j;
                adapter.addItem(i);
            }
        }
        else {
            for(Object j : textList) {
                JSONObject i = (JSONObject)j;

                if(i != null) {
                    try {
                        JSONObject k = adapter.findByTextBlockId(i.getInt("TextBlockId"));
                        if(k == null) {
                            adapter.addItem(i);
                        } else {
                            // A missing or null ToDelete counts as not deleting.
                            if(!i.isNull("ToDelete") && i.getString("ToDelete").equalsIgnoreCase("Y")) {
                                adapter.removeItem(k);
                            } else {
                                pos = adapter.getPosition(k);
                                adapter.updateItem(pos, i);
                            }
                        }
                    } catch (JSONException ex) {
                        this.logError(ex, null, false, false);
                    }
                }
            }

            // The change notice is posted to the UI thread once, after the whole batch has been
            // merged.
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        if(this.getActivity() != null) {
            this.getActivity().runOnUiThread(new NotifyDataChangedTask2(this));
        }
    }

    /**
     * canRefresh is cleared at once, before the posted task opens the dialog, so a poll tick in
     * between already stops polling.
     */
    void showTextDialog(JSONObject txt) {
        getActivity().runOnUiThread(new ShowTextDialogTask(this, txt));
        canRefresh = false;
    }

    /**
     * Works like showTextDialog but for a blank text; the add listeners also clear canRefresh
     * after this call.
     */
    final void showNewTextDialog() {
        getActivity().runOnUiThread(new ShowNewTextDialogTask(this));
        canRefresh = false;
    }

    /**
     * Does nothing unless the fragment is visible, added and attached. Otherwise it blocks
     * refreshing, posts removal of the keep-screen-on flag and dismisses. It then purges and
     * cancels both the poll timer and the activity's call timer, nulling each so that a later
     * start creates a new one.
     */
    final void closeDialog() {
        if(this.isVisible()) {
            if(this.isAdded()) {
                canRefresh = false;
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new ClearWindowFlagTask(this));
                    dismissAllowingStateLoss();

                    if(pollTimer != null) {
                        pollTimer.purge();
                        pollTimer.cancel();
                        pollTimer = null;
                    }

                    if(mainActivity.callTimer != null) {
                        mainActivity.callTimer.purge();
                        mainActivity.callTimer.cancel();
                        mainActivity.callTimer = null;
                    }
                }
            }
        }
    }

    /**
     * Posts ShowNetworkIssueTask to the UI thread; the load listener calls it on an error message,
     * and it is skipped when detached.
     */
    final void showNetworkIssue() {
        if(this.getActivity() != null) {
            getActivity().runOnUiThread(new ShowNetworkIssueTask(this));
        }
    }

    /**
     * Posts HideNetworkIssueTask; the load listener calls it on loads, fatal errors and finish.
     */
    final void hideNetworkIssue() {
        if(this.getActivity() != null) {
            getActivity().runOnUiThread(new HideNetworkIssueTask(this));
        }
    }

    /**
     * Helper Function to Process Errors
     */
    private void logError(Exception ex, String message, boolean withMessage, boolean isFatal) {
        // Writes one error line to FileLogger and sends a fatal or non-fatal exception hit to
        // analytics. A null, empty or single-space message logs the formatted error with ex's
        // message. Otherwise, withMessage false appends only message, and true appends ex's
        // message and then a (CONT) line with message. The only call in this class passes null, so
        // the else branch applies.
        String tagName = "Weyi-DPTTextListActi";

        // Log the error
        if(message != null && !message.equalsIgnoreCase("") && !message.equalsIgnoreCase(" ")) {
            if(!withMessage) {
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), ex) + ": " + message, 'e', tagName, true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() + "\n(CONT): " + message, 'e', tagName, true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.formatError(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', tagName, true);
        }

        // Send the report to analytics
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.formatError(Thread.currentThread().getName(), ex)).setFatal(isFatal).build());
    }
}
