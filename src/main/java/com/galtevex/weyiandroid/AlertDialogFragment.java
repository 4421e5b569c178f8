/*
 * Shows a titleless alert with a title, body text and one or two yellow buttons, all read from the
 * fragment's arguments. The fragment calls run in this order: onAttach, onCreate, onCreateDialog,
 * onCreateView. onAttach requires the host activity to be a BooleanCallback. onCreate copies the
 * arguments into fields and reports a screen view. onCreateView inflates the layout and fills it
 * from those fields. Both buttons share one AlertButtonListener built with this fragment.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.lang.reflect.Field;

/**
 * ALERT DIALOG. This dialog contains one or two buttons, text and title.
 */
public class AlertDialogFragment extends DialogFragment {


    private String title;
    private String text;
    /**
     * One entry per button. The first entry is always read, and a second button appears only when
     * the length is exactly 2. A null or empty array throws in populateViews.
     */
    private String[] buttonTexts;
    /**
     * Copied from the "BUTTON RESPONSE" argument and left package-visible, so other classes in the
     * package can read it.
     */
    boolean[] buttonResponses;
    /**
     * Holds the host activity from onAttach until onDetach clears it.
     */
    BooleanCallback listener;
    private View rootView;
    /**
     * tag + category form the analytics screen name "DialogFragment~Alert".
     */
    private String tag = "DialogFragment~";
    private String category = "Alert";
    /**
     * Set in onCreate, or earlier in onAttach's failure path so logError can send a hit.
     */
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * A single instance serves both buttons; it receives this fragment when built.
     */
    private View.OnClickListener buttonClickListener = new AlertButtonListener(this);
    public ConfirmCallback callback;

    /**
     * requestFeature has to run before the dialog gets its content, which happens only after
     * onCreateView, so it is called here on the freshly built dialog.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // make titleless
        // Setting windowAnimations on the live attributes makes the dialog open and close with the
        // flip style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Analytics
        AnalyticsApplication application = (AnalyticsApplication)
                getActivity().getApplication();
        tracker = application.getTracker();

        // Installs CrashReporter as the default handler only when one is not already there, so
        // opening many dialogs does not wrap handler inside handler; the previous default is
        // handed to the new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    getActivity().getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        tracker.setScreenName(tag + category);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Without arguments all four fields stay null, and populateViews then throws on
        // buttonTexts[0], so callers must supply at least "BUTTON TEXT".
        if(getArguments() != null) {
            title = getArguments().getString("TITLE");
            text = getArguments().getString("TEXT");
            buttonTexts = getArguments().getStringArray("BUTTON TEXT");
            buttonResponses = getArguments().getBooleanArray("BUTTON RESPONSE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        // rootView must be assigned first, since populateViews looks up every view through it.
        populateViews();
        return rootView;
    }

    /**
     * Copies the stored title and text into the layout and always sets up the first button; title
     * or text may be null, but buttonTexts may not.
     */
    private void populateViews() {

        TextView alertTitle = (TextView) rootView.findViewById(R.id.alert_dialog_title);
        TextView alertText = (TextView) rootView.findViewById(R.id.alert_dialog_text);
        alertTitle.setText(title);
        alertText.setText(text);
        Button firstAlertButton = (Button) rootView.findViewById(R.id.alert_first_button);
        firstAlertButton.setText(buttonTexts[0]);
        firstAlertButton.setOnClickListener(buttonClickListener);
        applyButtonStyle(firstAlertButton);
        // For example {"OK", "Cancel"} reveals the second button, while a length of 1 or 3 shows
        // only the first.
        if(buttonTexts.length == 2) {
            showSecondButton(buttonTexts[1]);
        }

    }

    /**
     * The button background must be a GradientDrawable or the cast throws. The step is skipped
     * when the fragment is not attached, because getResources needs an activity.
     */
    private void applyButtonStyle(Button button) {
        if((getActivity() != null) && isAdded()) {
            GradientDrawable backgroundGradient = (GradientDrawable) button.getBackground();
            backgroundGradient.setColor(getResources().getColor(R.color.dialog_yellow));
        }

    }

    /**
     * The spacer and the second button are made visible together, so the gap appears only when
     * there are two buttons.
     */
    private void showSecondButton(String s) {
        Space space = (Space) rootView.findViewById(R.id.alert_button_space);
        Button secondAlertButton = (Button) rootView.findViewById(R.id.alert_second_button);
        space.setVisibility(View.VISIBLE);
        secondAlertButton.setVisibility(View.VISIBLE);
        secondAlertButton.setText(s);
        secondAlertButton.setOnClickListener(buttonClickListener);
        applyButtonStyle(secondAlertButton);
    }

    /**
     * Runs before onCreate, so tracker is normally still null here. The failure path fetches it
     * directly before logging. The rethrown exception stops the attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (BooleanCallback) activity;
        } catch (ClassCastException e) {
            if (tracker == null) {
                tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            }
            logError(e, null, false, true);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears listener. Then, by reflection, sets the field named mChildFragmentManager, looked up
     * two superclasses above TextFragment, to null on this fragment. A missing field or refused
     * access is rethrown as RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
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
     * Writes one error line to FileLogger and always sends an exception hit with the formatted
     * description. The text after ": " depends on moreInfo. If moreInfo is null, "" or " ", the
     * exception message is used. Otherwise, with sendToGA false only moreInfo is used; with
     * sendToGA true it is the message, then "\n(CONT): ", then moreInfo. sendToGA does not decide
     * whether the hit is sent.
     */
    private void logError(Exception e, String moreInfo, boolean sendToGA, boolean isFatal){
        if(moreInfo == null || moreInfo.equalsIgnoreCase("") || moreInfo.equalsIgnoreCase(" ")){
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e',"Acme-AlertDialogFrag", true);
        }else{
            if(!sendToGA){
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + moreInfo, 'e', "Acme-AlertDialogFrag",true);
            }else{
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + moreInfo, 'e',"Acme-AlertDialogFrag", true);
            }

        }
        // isFatal only flags the hit; onAttach passes true.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());
    }


}
