/*
 * Shows a dialog before a call connects. The user cannot cancel it. It offers audio, video (only
 * when the interpreter supports it) and cancel, plus a close button, and shows the interpreter's
 * avatar and name. Clicks go to OptionDialogClickListener and a 45-second Handler timeout goes to
 * OptionDialogTimeoutTask. Both reach the host activity through the TaskActionListener captured in
 * onAttach. onResume sets the texts and restarts the timeout each time. onDetach clears the
 * listener, and both helpers check it for null. reportError writes failures to the file log and to
 * analytics.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.WeyiConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;

public class OptionBeforeConnectingDialog  extends DialogFragment {

    //View for this dialog
    private View rootView;

    /**
     * Created in onResume, so null before the first resume; OptionDialogClickListener removes
     * timeoutTask from it.
     */
    Handler handler;
    //Task that would have to be executed when timer elapses for this dialog
    Runnable timeoutTask;

    /**
     * Filled from the "CALL TIME" argument in onCreate and stays null when no arguments were
     * supplied.
     */
    private String callTime;
    /**
     * Set from outside before the dialog shows; when null, the avatar and name keep layout
     * defaults and the video option is hidden.
     */
    public Place interpreter;
    public WeyiConnection connection;

    // Shared Tracker instance.
    private Tracker tracker;

    //Prefix for Tracker Screen Name
    private String trackerPrefix = "DialogFragment~";

    //Tracker Screen Name
    private String screenName = "OptionBeforeConnecting";

    //UI Widgets
    private TextView instructionLabel;
    /**
     * Both status buttons are hidden in onCreateView.
     */
    private Button providerStatusButton;
    private Button internetIssueButton;
    private LinearLayout statusTopBar;

    //Callback for the user's choice in this fragment dialog
    TaskActionListener listener;

    /**
     * A single instance serves all four buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener;

    /**
     * Both helpers keep a reference to this dialog and read its listener, handler and timeoutTask
     * fields, so they are created once here and outlive any view recreation.
     */
    public OptionBeforeConnectingDialog() {
        //Task that would have to be executed when timer elapses for this dialog
        timeoutTask = new OptionDialogTimeoutTask(this);

        //Hooking up the click listener
        clickListener = new OptionDialogClickListener(this);
    }

    /**
     * Requests no title on the dialog window and assigns the flip animation style to its
     * attributes before the dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.getWindow().requestFeature(STYLE_NO_TITLE);
        dlg.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return dlg;
    }

    /**
     * Runs after onAttach, so listener is already set; tracker is fetched here and the crash
     * handler wraps whatever default handler is current.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The tracker is needed before the crash handler below, which takes it as an argument, and
        // before reportError can send anything.
        tracker = application.getTracker();

        //Checked Uncaught Exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
                tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));

        // Screen name sent is "DialogFragment~OptionBeforeConnecting".
        tracker.setScreenName(trackerPrefix.concat(screenName));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Get the values passed by the previous page
        Bundle bundle = this.getArguments();
        // getArguments() is null when the dialog was created without setArguments, which leaves
        // callTime null.
        if (bundle != null) {
            callTime = bundle.getString("CALL TIME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Prevent the user from cancelling the dialog
        setCancelable(false);

        // attachToRoot is false; the DialogFragment puts the returned view into its dialog.
        rootView = inflater.inflate(R.layout.option_before_connecting, container, false);

        //Widgets
        instructionLabel = (TextView) rootView.findViewById(R.id.instruction_label);
        statusTopBar = (LinearLayout) rootView.findViewById(R.id.Statustopbar);
        providerStatusButton = (Button) rootView.findViewById(R.id.providerStatusButton);
        internetIssueButton = (Button) rootView.findViewById(R.id.InternetIssueButton);
        // GONE removes the two status buttons from layout entirely, not just from view.
        providerStatusButton.setVisibility(View.GONE);
        internetIssueButton.setVisibility(View.GONE);

        //Bind the buttons
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
        // The close path never touches handler, so it can be wired here, before onResume creates
        // the handler.
        closeButton.setOnClickListener(clickListener);

        CircleImageView profileAvatarButton = (CircleImageView) rootView.findViewById(R.id.profile_avatar_btn);
        TextView interpreterName = (TextView) rootView.findViewById(R.id.interpreter_name_tv);
        // Each field is checked separately, so a missing thumbnail still lets the name show, and
        // the reverse.
        if (interpreter != null && interpreter.thumbnail != null) {
            profileAvatarButton.setImageBitmap(interpreter.thumbnail);
        }
        if (interpreter != null && interpreter.displayName != null) {
            interpreterName.setText(interpreter.displayName);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // isAdded guards the block, since getResources() throws IllegalStateException when the
        // fragment is not attached.
        if (isAdded()) {

            //Hook up UI Widgets with Click responders

            Button buttonAudio = (Button) rootView.findViewById(R.id.audio_button);
            // Each button caption is its string resource passed through getValueOrDefault.
            buttonAudio.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.option_before_connect_2)));

            Button buttonVideo = (Button) rootView.findViewById(R.id.video_button);
            buttonVideo.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.option_before_connect_1)));

            Button buttonCancel = (Button) rootView.findViewById(R.id.cancel_button);
            buttonCancel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_5)));

            Space insideSpace = (Space) rootView.findViewById(R.id.inside_space);

            //Start timer monitor
            if (handler != null) {
                // Removes any countdown left from an earlier resume, so at most one timeout is
                // queued; without it, each resume would add another onPrimaryAction call.
                handler.removeCallbacks(timeoutTask);
            }
            // The new Handler binds to the looper of the calling thread, the main thread during
            // onResume.
            handler = new Handler();
            // 45000 ms is 45 seconds; if no button removes it first, OptionDialogTimeoutTask calls
            // onPrimaryAction and dismisses the dialog.
            handler.postDelayed(timeoutTask, 45000L);

            //Apply click responders
            buttonAudio.setOnClickListener(clickListener);
            // These three are wired only after handler is created above, so the click listener's
            // removeCallbacks always finds a handler.
            buttonVideo.setOnClickListener(clickListener);
            buttonCancel.setOnClickListener(clickListener);

            // The video option and its spacer appear only when the interpreter's supportsVideo flag is
            // true. The instruction text changes to match.
            if (interpreter != null && interpreter.supportsVideo) {
                // The spacer appears and disappears together with the video button, keeping the
                // gap between buttons only when there are two of them.
                buttonVideo.setVisibility(View.VISIBLE);
                insideSpace.setVisibility(View.VISIBLE);
                instructionLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.option_before_connect_3)));
            } else {
                //Hide the video option
                //Since interpreter does not have it on...
                buttonVideo.setVisibility(View.GONE);
                // With no video, both the button and its spacer take no room.
                insideSpace.setVisibility(View.GONE);

                instructionLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.option_before_connect_4)));
            }
        }

    }

    //Attach hook callback for supporting action commands
    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate, so tracker has not been set yet at this point.
        super.onAttach(activity);
        try {
            // The host activity must implement TaskActionListener; otherwise the failure is
            // reported and a new ClassCastException stops the attach.
            listener = (TaskActionListener) activity;
        } catch (ClassCastException e) {
            // tracker is still null this early in the lifecycle, so it is fetched directly here;
            // reportError would otherwise fail when sending.
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            reportError(e, null, false, true);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    //Detach callback hook when fragment is no longer used
    @Override
    public void onDetach() {
        super.onDetach();
        // Once listener is null, a late timeout or click does nothing, since both helpers check it
        // before calling.
        listener = null;

        try {
            // Looks up the declared field on the class two levels above TextFragment and sets it
            // to null on this dialog; a missing field or denied access is rethrown unchecked.
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    //Method to report error details
    private void reportError(Exception ex, String contIssue, boolean includeMessage, boolean fatal) {
        //Log details to file for later debugging
        if ((contIssue == null || contIssue.equalsIgnoreCase("")) || contIssue.equalsIgnoreCase(" ")) {
            // A null, empty or single-space context counts as no context, and only the exception's
            // own message follows the formatted thread and exception text.
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage(), 'e', "Weyi-CompletCallFrag", true);
        } else {
            // With context present, includeMessage chooses the text: false logs "<formatted>:
            // timeout" for a context of "timeout", and true puts the exception message first with
            // the context on a "(CONT)" line.
            if (!includeMessage) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + contIssue, 'e', "Weyi-CompletCallFrag", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": " + ex.getMessage() + "\n(CONT): " + contIssue, 'e', "Weyi-CompletCallFrag", true);
            }

        }

        //Log details to GA for later monitoring
        tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex))
                .setFatal(fatal).build()
        );
    }
}
