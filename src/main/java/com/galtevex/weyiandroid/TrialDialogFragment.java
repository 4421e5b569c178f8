/*
 * Shows a titled dialog with two or three buttons, taking the title, the button labels and one
 * boolean per button from the arguments "TITLE", "BUTTON TEXT" and "BUTTON RESPONSE". onAttach
 * requires the activity to implement TrialChoiceListener, while actionListener is a public field
 * that callers may set. onCreate gets the tracker, installs a CrashReporter unless one is present,
 * sends a screen view and reads the arguments. onCreateView then builds the buttons from those
 * arguments. Clicks go through TrialClickListener, which reports the matching boolean and
 * dismisses the dialog.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

public class TrialDialogFragment extends DialogFragment {
    private String screenName = "DialogFragment~";
    private String eventName = "Trial";
    private com.google.android.gms.analytics.Tracker tracker;
    private String title;
    /**
     * Label order is [0] register, [1] cancel and [2] continue; a length of 2 hides the continue
     * button.
     */
    private String[] buttonTexts;
    private View contentView;
    private Button continueButton;
    private Button registerButton;
    private Button cancelButton;
    private View.OnClickListener clickListener = new TrialClickListener(this);
    TrialChoiceListener listener;
    /**
     * Public so callers can set it directly; onDetach does not clear it.
     */
    public TrialActionListener actionListener;
    /**
     * Indexed the same way as buttonTexts, so each button reports the boolean at its own label's
     * index.
     */
    boolean[] buttonResponses;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Setting the animation style on the window attributes before the dialog is shown makes it
        // apply when the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        if ( !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter) ) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }

        tracker.setScreenName(screenName + eventName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // setupButtons reads buttonTexts.length, so the arguments must include a "BUTTON TEXT"
        // array.
        if ( getArguments() != null ) {
            title = getArguments().getString("TITLE");
            buttonTexts = getArguments().getStringArray("BUTTON TEXT");
            buttonResponses = getArguments().getBooleanArray("BUTTON RESPONSE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_trial_dialog, container, false);

        // Runs after onCreate, so title and buttonTexts have already been read from the arguments.
        setupButtons();

        return contentView;
    }

    private void setupButtons() {
        TextView headerView = (TextView) contentView.findViewById(R.id.trial_dialog_header);
        headerView.setText(title);

        continueButton = (Button) contentView.findViewById(R.id.trial_dialog_continue_btn);
        registerButton = (Button) contentView.findViewById(R.id.trial_dialog_register_btn);
        cancelButton = (Button) contentView.findViewById(R.id.trial_dialog_cancel_btn);

        // A length other than 2 or 3 leaves the buttons with their layout defaults and no click
        // listener.
        if ( buttonTexts.length == 2 ) {
            showTwoButtons();
        }
        if ( buttonTexts.length == 3 ) {
            showThreeButtons();
        }
    }

    private void showTwoButtons() {
        // Example: with {"Register","Not now"}, the separator and continue button are gone,
        // register shows "Register" and cancel shows "Not now".
        contentView.findViewById(R.id.trial_dialog_top_separator).setVisibility(View.GONE);

        continueButton.setVisibility(View.GONE);

        registerButton.setText(buttonTexts[0]);
        registerButton.setOnClickListener(clickListener);

        cancelButton.setText(buttonTexts[1]);
        cancelButton.setOnClickListener(clickListener);
    }

    private void showThreeButtons() {
        // Visibility is set explicitly rather than relying on the layout's default state.
        contentView.findViewById(R.id.trial_dialog_top_separator).setVisibility(View.VISIBLE);

        continueButton.setVisibility(View.VISIBLE);
        continueButton.setText(buttonTexts[2]);
        continueButton.setOnClickListener(clickListener);

        registerButton.setText(buttonTexts[0]);
        registerButton.setOnClickListener(clickListener);

        cancelButton.setText(buttonTexts[1]);
        cancelButton.setOnClickListener(clickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement TrialChoiceListener makes this cast throw.
            listener = (TrialChoiceListener) activity;
        } catch ( ClassCastException cce ) {
            // onCreate has not run yet, so the tracker is fetched here for reportError.
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            reportError(cce, null, false, true);

            // Rethrowing makes the attach fail instead of leaving the dialog without a listener.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once listener is cleared, TrialClickListener skips the choice callback, but
        // actionListener is still called.
        this.listener = null;

        try {
            // Finds the field mChildFragmentManager declared two superclasses above TextFragment
            // and nulls it on this instance; either reflection failure is rethrown unchecked.
            Field childFragmentManager = TextFragment.class.getSuperclass()
                    .getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs tracker, set in onCreate, or in onAttach just before it reports. A message that is
     * null, "" or " " logs e.getMessage().
     * Otherwise appendMessage chooses between the message alone and the exception message followed
     * by "\n(CONT): " and the message.
     */
    private void reportError(Exception e, String message, boolean appendMessage, boolean isFatal) {

        if ( message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ") ) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(),
                    'e', "Acme-TrialDialogFrag", true);
        } else {
            if ( !appendMessage ) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + message,
                        'e', "Acme-TrialDialogFrag", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message,
                        'e', "Acme-TrialDialogFrag", true);
            }
        }

        // The analytics hit carries only the formatted thread and exception, never the message
        // text that was written to the file log.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());
    }
}
