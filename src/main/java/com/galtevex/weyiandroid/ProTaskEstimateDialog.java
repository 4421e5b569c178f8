/*
 * Shows a non-cancellable dialog without a title, offering four estimate squares and an own-name
 * button, all sharing one ProTaskEstimateClickListener that reports to the host activity through
 * ProTaskEstimateListener. onAttach captures the host as listener. onCreate then takes the shared
 * analytics tracker, installs a CrashReporter when the default handler is not one, and records a
 * screen view. onCreateView inflates the layout, and bindViews looks up each square with its top
 * and bottom texts and wires the five clickable views. onDetach clears listener and resets a child
 * fragment manager field by reflection, and reportError logs to a file and to analytics.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

/**
 * A {@link DialogFragment} subclass that is used to display different text for pro prompted task
 * estimate.
 */
public class ProTaskEstimateDialog extends DialogFragment {
    /**
     * Package-private so ProTaskEstimateClickListener can use it. It is assigned in onAttach and
     * cleared in onDetach, so callers must null-check it.
     */
    ProTaskEstimateListener listener;
    private View view;

    private TextView headerText;

    private RelativeLayout squareOne;
    private TextView estimateOneTopText;
    private TextView estimateOneBottomText;
    private RelativeLayout squareTwo;
    private TextView estimateTwoTopText;
    private TextView estimateTwoBottomText;

    private RelativeLayout squareThree;
    private TextView estimateThreeTopText;
    private TextView estimateThreeBottomText;
    private RelativeLayout squareFour;
    private TextView estimateFourTopText;
    private TextView estimateFourBottomText;

    private Button ownNameButton;

    //Tracking
    private com.google.android.gms.analytics.Tracker tracker;
    private String trackerPrefix = "DialogFragment~";
    private String screenName = "ProTaskEstimate";

    /**
     * One listener instance, made during field initialization with a reference back to this
     * dialog, is shared by all five clickable views.
     */
    private View.OnClickListener clickListener = new ProTaskEstimateClickListener(this);

    public ProTaskEstimateDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requesting no title has to happen before the window gets content, which is why it is
        // done on the dialog as soon as it is created.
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
        // The preceding cast throws unless the application is an AnalyticsApplication. This
        // tracker is also used by reportError.
        tracker = application.getTracker();

        // error handling to catch all exceptions
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the previous default handler once; later creations keep the installed CrashReporter.
        if (!(defaultHandler instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, defaultHandler,
                    getActivity().getApplicationContext()));
        }

        // For this dialog the screen name comes out as DialogFragment~ProTaskEstimate.
        tracker.setScreenName(trackerPrefix + screenName);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * setCancelable(false) makes back presses and outside touches leave the dialog open.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);
        // attachToRoot is false because the framework attaches the returned view. view must be set
        // before bindViews reads from it.
        view = inflater.inflate(R.layout.fragment_pro_task_estimate_dialog, container, false);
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
        headerText = (TextView) view.findViewById(R.id.pro_task_estimate_header);

        // Each square layout gets the click listener. Its top and bottom text views are only
        // looked up.
        squareOne = (RelativeLayout) view.findViewById(R.id.pro_task_estimate_square_one);
        squareOne.setOnClickListener(clickListener);
        estimateOneTopText= (TextView) view.findViewById(R.id.pro_task_estimate_toptext_one);
        estimateOneBottomText = (TextView) view.findViewById(R.id.pro_task_estimate_bottomtext_one);

        squareTwo = (RelativeLayout) view.findViewById(R.id.pro_task_estimate_square_two);
        squareTwo.setOnClickListener(clickListener);
        estimateTwoTopText = (TextView) view.findViewById(R.id.pro_task_estimate_toptext_two);
        estimateTwoBottomText = (TextView) view.findViewById(R.id.pro_task_estimate_bottomtext_two);

        squareThree = (RelativeLayout) view.findViewById(R.id.pro_task_estimate_square_three);
        squareThree.setOnClickListener(clickListener);
        estimateThreeTopText = (TextView) view.findViewById(R.id.pro_task_estimate_toptext_three);
        estimateThreeBottomText = (TextView) view.findViewById(R.id.pro_task_estimate_bottomtext_three);

        squareFour = (RelativeLayout) view.findViewById(R.id.pro_task_estimate_square_four);
        squareFour.setOnClickListener(clickListener);
        estimateFourTopText = (TextView) view.findViewById(R.id.pro_task_estimate_toptext_four);
        estimateFourBottomText = (TextView) view.findViewById(R.id.pro_task_estimate_bottomtext_four);

        ownNameButton = (Button) view.findViewById(R.id.pro_task_estimate_name_own_btn);
        ownNameButton.setOnClickListener(clickListener);
    }

    //**********Fragment Listener Methods**************//

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach precedes onCreate, so a host lacking ProTaskEstimateListener is detected
            // while tracker is still null.
            listener = (ProTaskEstimateListener) activity;
        } catch (ClassCastException e) {

            // Sets tracker ahead of onCreate, because reportError sends to it without checking for
            // null.
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            reportError(e, null, false, true);
            // The attach is then aborted with a new ClassCastException whose message names the
            // host activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, clicks after detach skip the callback through the null checks in
        // ProTaskEstimateClickListener.
        listener = null;

        // reset the private child fragment manager through reflection
        try {
            // Gets the field named mChildFragmentManager from the class two levels above
            // TextFragment and sets it to null on this instance. A NoSuchFieldException or
            // IllegalAccessException is rethrown wrapped in RuntimeException.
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
        // Only null, empty or a single space means there is no extra info; two spaces do not. With
        // no info, the log line is the formatted error, a colon and the exception message.
        if (additionInfo == null || additionInfo.equalsIgnoreCase("") || additionInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                    + ": " + e.getMessage(),
                    'e', "Weyi-ProTaskEstimate", true);
        } else {
            // When cont is false, the info replaces the exception message. When cont is true, the
            // message comes first and the info follows on a new line after (CONT), for example ":
            // m" then "(CONT): x".
            if (!cont) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + additionInfo,
                        'e', "Weyi-ProTaskEstimate", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage()
                        + "\n(CONT): " + additionInfo,
                        'e', "Weyi-ProTaskEstimate", true);
            }
        }

        // Reached on every path; tracker is set by onCreate, or by onAttach just before it reports a bad host.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(fatal) // Sets whether the exception was fatal
                .build());
    }


}
