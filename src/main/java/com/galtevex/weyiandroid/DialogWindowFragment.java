/*
 * Shows the request dialog: a ViewPager whose pages come from requestContent, and a close button
 * that dismisses it. requestContent is a plain field rather than an argument, so callers set it
 * right after construction, and it is not restored if the system recreates the fragment. onCreate
 * reports a screen view and loads AppSettings. onResume uses those settings to put a one-time
 * tutorial dialog over this one. The host activity must implement DialogWindowListener.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.galtevex.weyiandroid.adapters.ResultPagerAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.lang.reflect.Field;

import org.json.JSONArray;

/**
 * This dialog contains main requests. It is triggered in Home Activity.
 */
public class DialogWindowFragment extends DialogFragment {

    private DialogWindowListener listener;
    /**
     * Languages array handed to the pager adapter in onCreateView; it must be assigned before the
     * fragment's view is created.
     */
    public JSONArray requestContent;
    private ViewPager viewPager;
    private View rootView;
    /**
     * Tutorial dialog added from onResume while the tutorial flag is on.
     */
    private TutorialDialogFragment tutorialFragment;
    private String tag = "DialogFragment~";
    private String category = "DialogWindow";
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Created in onCreate and read in onResume, which always follows it.
     */
    private AppSettings preferences;

    /**
     * requestFeature has to run before the dialog gets its content, so it is applied here on the
     * fresh dialog along with the flip animation.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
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

        // Same once-only CrashReporter install as in AlertDialogFragment, keeping the previous
        // default as its inner handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    getActivity().getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        tracker.setScreenName(tag + category);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        // Built from both the application context and the activity.
        preferences = new AppSettings(getActivity().getApplicationContext(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setCancelable(false);
        // The two-argument inflate attaches the layout to container whenever container is
        // non-null, unlike the alert dialog's call, which passes false.
        rootView = inflater.inflate(R.layout.fragment_dialog_window, container);
        // set up viewPager
        ResultPagerAdapter adapter;
        // The pages are nested fragments, so the adapter gets the child fragment manager; its data
        // is whatever requestContent held at this point.
        adapter = new ResultPagerAdapter(getChildFragmentManager());
        adapter.data = requestContent;
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // set up close button
        ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new DialogCloseListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tutorial appears once, because the flag is switched off right after the commit and
        // later resumes skip it. It is added to the activity's manager, not the child manager, so
        // it is a separate dialog beside this one.
        if(preferences.isDelicatedTutorialEnabled()) {
            tutorialFragment = new TutorialDialogFragment();
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(tutorialFragment, "dedicateTutorialFragment");
            transaction.commitAllowingStateLoss();
            preferences.setDelicatedTutorialEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DialogWindowListener) activity;
        } catch (ClassCastException e) {
            // onAttach runs before onCreate, so the tracker is fetched here for the failure log.
            // The rethrown exception stops the attach.
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            logError(e, null, false, true);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears listener. Then, through reflection, nulls the field named mChildFragmentManager,
     * looked up two superclasses above TextFragment, on this fragment. Reflection failures become
     * RuntimeException.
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
     * Same shape as in AlertDialogFragment. A blank moreInfo logs the exception message. Otherwise
     * sendToGA chooses between moreInfo alone and message + "\n(CONT): " + moreInfo. The exception
     * hit is sent in every case.
     */
    private void logError(Exception e, String moreInfo, boolean sendToGA, boolean isFatal){
        if(moreInfo == null || moreInfo.equalsIgnoreCase("") || moreInfo.equalsIgnoreCase(" ")){
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e',"Acme-DialogWinFragmt", true);
        }else{
            if(!sendToGA){
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + moreInfo, 'e',"Acme-DialogWinFragmt", true);
            }else{
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + moreInfo, 'e',"Acme-DialogWinFragmt", true);
            }

        }
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());
    }
}
