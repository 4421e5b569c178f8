/*
 * Shows a non-cancellable dialog without a title, whose cancel and ok buttons report the user's
 * answer to the host activity through CancelInsuranceListener. onAttach captures the host as
 * listener. onCreate then takes the shared analytics tracker, installs a CrashReporter as the
 * default uncaught-exception handler if one is not already there, and records a screen view.
 * onCreateView inflates the layout, and bindViews labels both buttons and gives the clickable text
 * and both buttons one ProTaskCancelInsuranceClickListener, which calls back into listener,
 * showToast and dismissAllowingStateLoss here. onDetach clears listener and resets a child
 * fragment manager field by reflection.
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
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

/**
 * A {@link DialogFragment} subclass that is used to display different text for pro cancelling task with insurance
 */
public class ProTaskCancelInsuranceDialog extends DialogFragment {
    /**
     * Package-private so ProTaskCancelInsuranceClickListener can reach it. It is set in onAttach
     * and cleared in onDetach, so it is null outside that span, and every use checks for null.
     */
    CancelInsuranceListener listener;
    private View view;

    private TextView bodyText;
    private TextView clickableText;
    private Button cancelButton;
    private Button okButton;

    //Tracking
    private com.google.android.gms.analytics.Tracker tracker;
    private String trackerPrefix = "DialogFragment~";
    private String screenName = "ProTaskCancellationInsurance";

    /**
     * One listener object serves all three clickable views and keeps a reference back to this
     * dialog. Because it is built during field initialization, it already exists when bindViews
     * attaches it.
     */
    private View.OnClickListener clickListener = new ProTaskCancelInsuranceClickListener(this);

    public ProTaskCancelInsuranceDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested on the window before any content is set, so it is
        // done here on the freshly built dialog, ahead of the view being inflated.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance for tracking
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The cast above throws unless the application is an AnalyticsApplication. The tracker
        // stored here is also the one reportError sends to.
        tracker = application.getTracker();

        // error handling to catch all exceptions
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A CrashReporter is installed only when the current default is not one already, so
        // repeated dialogs do not stack reporters.
        if (!(defaultHandler instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, defaultHandler,
                    getActivity().getApplicationContext()));
        }

        // The screen name is the prefix joined to this dialog's name, giving
        // DialogFragment~ProTaskCancellationInsurance.
        tracker.setScreenName(trackerPrefix + screenName);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * setCancelable(false) stops back presses and outside touches from closing the dialog, so it
     * closes only through the cancel or ok button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);
        // attachToRoot is false because the fragment framework adds the returned view itself. view
        // must be set before bindViews, which looks everything up inside it.
        view = inflater.inflate(R.layout.fragment_pro_task_cancel_insurance_dialog, container, false);
        bindViews();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (view != null && !isAdded()){

        }
    }

    private void bindViews() {
        bodyText = (TextView) view.findViewById(R.id.pro_task_cancel_insurance_textbody);
        clickableText = (TextView) view.findViewById(R.id.pro_task_cancel_insurance_text_clickable);
        clickableText.setOnClickListener(clickListener);

        cancelButton = (Button) view.findViewById(R.id.pro_task_cancel_insurance_cancel_btn);
        // Each button label is whatever UiConfigHandler.getValueOrDefault returns for the resource
        // string passed to it.
        cancelButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
                this.getResources().getString(R.string.cancel_button)));
        cancelButton.setOnClickListener(clickListener);

        okButton = (Button) view.findViewById(R.id.pro_task_cancel_insurance_ok_btn);
        okButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
                this.getResources().getString(R.string.warning_ok)));
        okButton.setOnClickListener(clickListener);
    }

    final void showToast() {
        // Needs the fragment attached, because getActivity() supplies the context. The long toast
        // is shown on the application context.
        android.widget.Toast.makeText(this.getActivity().getApplicationContext(), "Button works!",
                android.widget.Toast.LENGTH_LONG).show();
    }

    //**********Fragment Listener Methods**************//

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so a host that does not implement
            // CancelInsuranceListener fails here, while tracker is still unset.
            listener = (CancelInsuranceListener) activity;
        } catch (ClassCastException e) {

            // onCreate has not run yet, so the tracker is fetched here. reportError sends to it
            // without a null check.
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            reportError(e, null, false, true);
            // After logging, attaching is aborted with a new ClassCastException whose message
            // names the host activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, the click listener's null checks skip the callback for any click that
        // arrives after detach.
        listener = null;

        // reset the private child fragment manager through reflection
        try {
            // Looks up the field named mChildFragmentManager on the class two levels above
            // TextFragment and sets it to null on this instance. A missing field or refused access
            // is rethrown as RuntimeException, so onDetach fails instead of carrying on.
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

    //**********Logging Utility Methods**************//

    private void reportError(Exception e, String additionInfo, boolean cont, boolean fatal) {
        // Only null, an empty string or a single space count as no extra info; two spaces, for
        // example, take the else branch. With no info, the log line is the formatted error, a
        // colon and the exception message.
        if (additionInfo == null || additionInfo.equalsIgnoreCase("") || additionInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                    + ": " + e.getMessage(),
                    'e', "Weyi-ProTaskCancelIn", true);
        } else {
            // When cont is false, the extra info replaces the exception message. When cont is
            // true, the message is kept and the info follows on a new line after (CONT). For
            // message m and info x, that gives ": x" or ": m" followed by "(CONT): x".
            if (!cont) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + additionInfo,
                        'e', "Weyi-ProTaskCancelIn", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage()
                        + "\n(CONT): " + additionInfo,
                        'e', "Weyi-ProTaskCancelIn", true);
            }
        }

        // Runs in every branch after the file log and needs tracker, which onCreate sets, or onAttach
        // before reporting a host without the listener.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(fatal) // Sets whether the exception was fatal
                .build());
    }


}
