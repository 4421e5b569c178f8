/*
 * A dialog that cannot be cancelled, listing rating items for the user to score and then
 * submitting them to the host activity. The caller sets items before the view is created. The
 * adapter wraps that list, RatingDialogItemListener writes each score back into it, and
 * RatingDialogClickListener passes it to the listener captured in onAttach. onCreate records a
 * screen view and sets lastRatingTime, which the item listener uses to ignore changes that come
 * soon after the previous one.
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
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapters.RatingAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.model.RatingItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RatingDialogFragment extends DialogFragment {

    /**
     * Set from outside before onCreateView; the adapter, the item listener and the submit callback
     * all use this same list object.
     */
    public ArrayList<RatingItem> items;

    private View rootView;
    private ListView listView;

    private Tracker tracker;
    private String screenPrefix = "DialogFragment~", screenName = "Rating";

    private View.OnClickListener nextClickListener = new RatingDialogClickListener(this);

    private RatingAdapter ratingAdapter;


    OnRatingSubmitListener listener;

    /**
     * Milliseconds from System.currentTimeMillis, held as a double. The item listener compares
     * against it and then updates it on every change.
     */
    double lastRatingTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, so it is done here while
        // the dialog is being built.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        // Wraps whatever default handler is installed at the time, except an earlier CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        tracker.setScreenName(screenPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Starting the clock here means rating changes that arrive within 200 ms of creation are
        // not recorded.
        lastRatingTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back and outside touches cannot close the dialog; the next button is the way out.
        setCancelable(false);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rating_dialog, container, false);
        listView = (ListView) rootView.findViewById(R.id.rating_listview);
        ratingAdapter = new RatingAdapter(items);
        listView.setAdapter(ratingAdapter);

        ratingAdapter.setRatingChangeListener(new RatingDialogItemListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is wired on each resume. The guard skips this when no view was created or the
        // fragment is no longer added.
        if (rootView != null && isAdded()) {
            Button button = (Button) rootView.findViewById(R.id.rating_next_button);
            button.setOnClickListener(nextClickListener);
            button.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.rate_2)));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnRatingSubmitListener makes attach fail with a
            // ClassCastException naming the activity.
            listener = (OnRatingSubmitListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later next clicks do nothing instead of reaching a detached
        // activity.
        listener = null;
        // Clear the child fragment manager field via reflection
        try {
            // The field is looked up two superclasses above TextFragment and written on this
            // fragment. A missing field or a refused write is rethrown as a RuntimeException, and
            // Field.set throws an uncaught IllegalArgumentException if this fragment is not an
            // instance of the declaring class.
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
