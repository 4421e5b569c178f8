/*
 * Shows a non-cancellable dialog without a title, with four category squares and an other button,
 * all sharing one ProTaskCategoryClickListener that reports choices to the host activity through
 * ProTaskCategoryListener. onAttach captures the host as listener. onCreate then takes the shared
 * analytics tracker, installs a CrashReporter if one is not already the default handler, and
 * records a screen view. onCreateView inflates the layout, and bindViews looks up the header,
 * squares, texts and images and wires the five clickable views. onDetach clears listener and
 * resets a child fragment manager field by reflection, and reportError logs to a file and, once
 * tracker exists, to analytics.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

/**
 * A {@link DialogFragment} subclass that is used for pro selecting task category.
 */
public class ProTaskCategoryDialog extends DialogFragment {
    /**
     * Package-private so ProTaskCategoryClickListener can call it. It is non-null only between
     * onAttach and onDetach, which is why every click branch checks it.
     */
    ProTaskCategoryListener listener;
    private View view;

    private TextView headerText;

    private RelativeLayout squareOne;
    private TextView categoryOneText;
    private ImageView imageOne;
    private RelativeLayout squareTwo;
    private TextView categoryTwoText;
    private ImageView imageTwo;

    private RelativeLayout squareThree;
    private TextView categoryThreeText;
    private ImageView imageThree;
    private RelativeLayout squareFour;
    private TextView categoryFourText;
    private ImageView imageFour;

    private Button otherButton;

    //Tracking
    private com.google.android.gms.analytics.Tracker tracker;
    private String trackerPrefix = "DialogFragment~";
    private String screenName = "ProTaskCategory";

    /**
     * Built during field initialization with a reference back to this dialog, so bindViews can
     * attach the same instance to every clickable view.
     */
    private View.OnClickListener clickListener = new ProTaskCategoryClickListener(this);

    public ProTaskCategoryDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be requested on the window before content is set, so it is
        // requested here on the new dialog, before the view is inflated.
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
        // The cast above requires the application to be an AnalyticsApplication. Until this line
        // runs, tracker is null, which is why reportError checks it.
        tracker = application.getTracker();

        // error handling to catch all exceptions
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Chains onto the current default handler, unless a CrashReporter is already installed.
        if (!(defaultHandler instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, defaultHandler,
                    getActivity().getApplicationContext()));
        }

        // For this dialog the screen name becomes DialogFragment~ProTaskCategory.
        tracker.setScreenName(trackerPrefix + screenName);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * setCancelable(false) keeps back presses and outside touches from dismissing the dialog. No
     * click branch dismisses it either.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);
        // The framework adds the returned view itself, hence attachToRoot false. bindViews reads
        // from view, so view must be assigned first.
        view = inflater.inflate(R.layout.fragment_pro_task_category_dialog, container, false);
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
        headerText = (TextView) view.findViewById(R.id.pro_task_category_header);

        // Only the four square layouts and the other button get the click listener. The text and
        // image views inside each square are looked up but are given none.
        squareOne = (RelativeLayout) view.findViewById(R.id.pro_task_category_square_one);
        squareOne.setOnClickListener(clickListener);
        categoryOneText= (TextView) view.findViewById(R.id.pro_task_category_text_one);
        imageOne = (ImageView) view.findViewById(R.id.pro_task_category_image_one);

        squareTwo = (RelativeLayout) view.findViewById(R.id.pro_task_category_square_two);
        squareTwo.setOnClickListener(clickListener);
        categoryTwoText = (TextView) view.findViewById(R.id.pro_task_category_text_two);
        imageTwo = (ImageView) view.findViewById(R.id.pro_task_category_image_two);

        squareThree = (RelativeLayout) view.findViewById(R.id.pro_task_category_square_three);
        squareThree.setOnClickListener(clickListener);
        categoryThreeText = (TextView) view.findViewById(R.id.pro_task_category_text_three);
        imageThree = (ImageView) view.findViewById(R.id.pro_task_category_image_three);

        squareFour = (RelativeLayout) view.findViewById(R.id.pro_task_category_square_four);
        squareFour.setOnClickListener(clickListener);
        categoryFourText = (TextView) view.findViewById(R.id.pro_task_category_text_four);
        imageFour = (ImageView) view.findViewById(R.id.pro_task_category_image_four);

        otherButton = (Button) view.findViewById(R.id.pro_task_category_other_btn);
        otherButton.setOnClickListener(clickListener);
    }

    final void showToast() {
        // getActivity() must be non-null, so this only works while the fragment is attached. The
        // toast is shown on the application context for the long duration.
        android.widget.Toast.makeText(this.getActivity().getApplicationContext(), "Button works!",
                android.widget.Toast.LENGTH_LONG).show();
    }

    final void onOtherSelected() {

    }

    //**********Fragment Listener Methods**************//

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so a host that lacks ProTaskCategoryListener is
            // caught before onCreate sets tracker.
            listener = (ProTaskCategoryListener) activity;
        } catch (ClassCastException e) {

            // Because tracker is still null at this point, reportError writes only the file log.
            // The exception is then replaced by one naming the host activity, which aborts the
            // attach.
            reportError(e, null, false, true);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes the click listener's null checks skip callbacks after detach.
        listener = null;

        // reset the private child fragment manager through reflection
        try {
            // Finds the field named mChildFragmentManager declared two classes above TextFragment
            // and writes null into it on this instance. A missing field or refused access becomes
            // a RuntimeException thrown out of onDetach.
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
        // The info counts as absent only when it is null, empty or exactly one space. In that case
        // the line is the formatted error followed by ": " and the exception message.
        if (additionInfo == null || additionInfo.equalsIgnoreCase("") || additionInfo.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                    + ": " + e.getMessage(),
                    'e', "Weyi-ProTaskCategory", true);
        } else {
            // When cont is false, the extra info stands in place of the exception message. When
            // cont is true, both appear, the info on its own line after (CONT), for example ": m"
            // then "(CONT): x".
            if (!cont) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + additionInfo,
                        'e', "Weyi-ProTaskCategory", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e)
                        + ": " + e.getMessage()
                        + "\n(CONT): " + additionInfo,
                        'e', "Weyi-ProTaskCategory", true);
            }
        }

        // Sent after the file log once onCreate has set tracker; skipped before that.
        if (tracker != null) {
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                    .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                    .setFatal(fatal) // Sets whether the exception was fatal
                    .build());
        }
    }


}
