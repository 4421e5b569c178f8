/*
 * Shows a non-cancellable dialog without a title, laid out with header, display, price and
 * currency texts and a single post button. The post button's ProTaskNamePriceClickListener reports
 * to the host activity through ProTaskNamePriceListener. onAttach captures the host as listener.
 * onCreate then takes the shared analytics tracker, installs a CrashReporter if the default
 * handler is not one, and records a screen view. onCreateView inflates the layout, and bindViews
 * looks up the text views and wires only the post button, while onDetach clears listener and
 * resets a child fragment manager field by reflection.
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
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

/**
 * A {@link DialogFragment} subclass that is used for pro setting task and price.
 */
public class ProTaskNamePriceDialog extends DialogFragment {
    /**
     * Package-private so ProTaskNamePriceClickListener can call onPricePosted on it. It is null
     * before onAttach and after onDetach.
     */
    ProTaskNamePriceListener listener;
    private View view;

    private TextView headerText;
    private TextView displayText;
    private TextView priceHeaderText;
    private TextView currencyText;
    private TextView priceEditText;
    private TextView additionalText;

    private Button postButton;

    //Tracking
    private com.google.android.gms.analytics.Tracker tracker;
    private String trackerPrefix = "DialogFragment~";
    private String screenName = "ProTaskNamePrice";

    /**
     * Built during field initialization with a reference back to this dialog. Only the post button
     * receives it.
     */
    private View.OnClickListener clickListener = new ProTaskNamePriceClickListener(this);

    public ProTaskNamePriceDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature must be requested before the window has content, so it is set on
        // the dialog right after creation.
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
        // The cast above throws unless the application is an AnalyticsApplication. tracker stays
        // null until this line, which reportError relies on.
        tracker = application.getTracker();

        // error handling to catch all exceptions
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Takes the current default as its delegate; skipped when a CrashReporter is already
        // installed.
        if (!(defaultHandler instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, defaultHandler,
                    getActivity().getApplicationContext()));
        }

        // For this dialog the screen name is DialogFragment~ProTaskNamePrice.
        tracker.setScreenName(trackerPrefix + screenName);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * With setCancelable(false), back presses and outside touches do not dismiss the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);
        // The framework attaches the returned view, so attachToRoot is false. bindViews needs view
        // already assigned.
        view = inflater.inflate(R.layout.fragment_pro_task_nameprice_dialog, container, false);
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
        headerText = (TextView) view.findViewById(R.id.pro_task_nameprice_header);

        displayText = (TextView) view.findViewById(R.id.pro_task_nameprice_display);
        priceHeaderText = (TextView) view.findViewById(R.id.pro_task_nameprice_price_header);
        currencyText = (TextView) view.findViewById(R.id.pro_task_nameprice_currency);
        priceEditText = (TextView) view.findViewById(R.id.pro_task_nameprice_price_edittext);
        additionalText = (TextView) view.findViewById(R.id.pro_task_nameprice_additional);

        // The post button is the only view here given the click listener. The text views above are
        // looked up only.
        postButton = (Button) view.findViewById(R.id.pro_task_nameprice_post_btn);
        postButton.setOnClickListener(clickListener);
    }

    //**********Fragment Listener Methods**************//

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so a host lacking ProTaskNamePriceListener is
            // detected while tracker is still null.
            listener = (ProTaskNamePriceListener) activity;
        } catch (ClassCastException e) {

            // With tracker still null, reportError writes only the file log and skips the
            // analytics hit. The new exception then names the host and stops the attach.
            reportError(e, null, false, true);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the post button's null check skips onPricePosted.
        listener = null;

        // reset the private child fragment manager through reflection
        try {
            // Finds the field named mChildFragmentManager declared two classes above TextFragment
            // and sets it to null on this instance. Reflection failures are rethrown as
            // RuntimeException.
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
        // The info is absent only when it is null, empty or exactly one space. The log line is
        // then the formatted error, a colon and the exception message.
        if (additionInfo == null || additionInfo.equalsIgnoreCase("") || additionInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                    + ": " + e.getMessage(),
                    'e', "Weyi-ProTaskNamePric", true);
        } else {
            // When cont is false, the info takes the place of the exception message. When cont is
            // true, the message stays and the info goes on a new line after (CONT), giving ": m"
            // then "(CONT): x".
            if (!cont) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + additionInfo,
                        'e', "Weyi-ProTaskNamePric", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage()
                        + "\n(CONT): " + additionInfo,
                        'e', "Weyi-ProTaskNamePric", true);
            }
        }

        // Runs on every path after the file log once onCreate has set tracker.
        if (tracker != null) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                    .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                    .setFatal(fatal) // Sets whether the exception was fatal
                    .build());
        }
    }


}
