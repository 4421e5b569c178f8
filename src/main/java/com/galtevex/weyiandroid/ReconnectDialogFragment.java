/*
 * A dialog that cannot be cancelled, offering to reconnect by call or by text. reconnectType
 * chooses the labels on the two buttons. The labels and all click handlers are set in onResume,
 * and ReconnectDialogClickListener forwards clicks to the ReconnectListener captured in onAttach.
 * The show and hide methods toggle the provider status and internet issue buttons by posting
 * runnables to the UI thread, so other threads can call them once onResume has found those
 * buttons. Errors are written to FileLogger and, when a tracker exists, sent to analytics as
 * exception hits.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.lang.reflect.Field;

public class ReconnectDialogFragment extends DialogFragment {

    /**
     * Set by the caller before onResume: 0 and 1 each choose their own pair of labels, and any
     * other value chooses a default pair.
     */
    public int reconnectType;

    private View rootView;

    private Tracker tracker;
    private String screenPrefix = "DialogFragment~", screenName = "Reconnect";

    private View.OnClickListener clickListener = new ReconnectDialogClickListener(this);

    ReconnectListener listener;

    private RelativeLayout statusTopBar;

    /**
     * Package-visible so the show and hide runnables can change them; both stay null until the
     * first onResume.
     */
    Button providerStatusButton, internetIssueButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        // Wraps whatever default handler is installed at the time, unless a CrashReporter is
        // already installed.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }
        tracker.setScreenName(screenPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCancelable(false);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reconnect_dialog, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All wiring waits for onResume and repeats on each resume. Each label is the resource
        // string passed through UiConfigHandler.getValueOrDefault.
        if (rootView != null && isAdded()) {
            ((TextView) rootView.findViewById(R.id.reconnect_text)).setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_select_again_1)));

            ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
            Button callButton = (Button) rootView.findViewById(R.id.reconnect_call_button);
            Button textButton = (Button) rootView.findViewById(R.id.reconnect_text_button);

            // Type 0 puts the service-type label on the call button and a select-again label on
            // the text button. Type 1 moves the service-type label to the text button. Any other
            // value, such as 2, puts select-again labels on both.
            if (reconnectType == 0) {
                callButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_type_select_page_1)));
                textButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_select_again_3)));
            } else if (reconnectType == 1) {
                callButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_select_again_2)));
                textButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_type_select_page_2)));
            } else {
                callButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_select_again_2)));
                textButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_select_again_3)));
            }

            // One shared listener serves all three buttons and tells them apart by view id.
            closeButton.setOnClickListener(clickListener);
            callButton.setOnClickListener(clickListener);
            textButton.setOnClickListener(clickListener);

            statusTopBar = (RelativeLayout) rootView.findViewById(R.id.Statustopbar);
            providerStatusButton = (Button) rootView.findViewById(R.id.providerStatusButton);
            internetIssueButton = (Button) rootView.findViewById(R.id.InternetIssueButton);
            // Both status buttons start hidden on every resume, so anything shown earlier is reset
            // when the dialog comes back.
            providerStatusButton.setVisibility(View.GONE);
            internetIssueButton.setVisibility(View.GONE);

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a ReconnectListener, the error is logged as fatal before attach
            // fails. onAttach runs before onCreate, so tracker is still null on the first attach
            // and only the file log receives it.
            listener = (ReconnectListener) activity;
        } catch (ClassCastException e) {
            logError(e,null,false,true);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later button clicks do nothing.
        listener = null;
        // Clear the child fragment manager field via reflection
        try {
            // Same reflective write as in the rating dialog. A missing field or a refused write is
            // rethrown as a RuntimeException.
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
     * Posts through getActivity(), so the fragment must still be attached. The runnable reads
     * internetIssueButton only when it runs on the UI thread.
     */
    public void showInternetIssue() {
        getActivity().runOnUiThread(new ReconnectShowInternetIssueRunnable(this));
    }

    public void hideInternetIssue() {
        getActivity().runOnUiThread(new ReconnectHideInternetIssueRunnable(this));
    }

    public void showProviderStatus() {
        getActivity().runOnUiThread(new ReconnectShowProviderStatusRunnable(this));
    }

    public void hideProviderStatus() {
        getActivity().runOnUiThread(new ReconnectHideProviderStatusRunnable(this));
    }

    /**
     * Adds contextMessage only when it is not null, empty or a single space. If contextAppended is
     * false, the context replaces the exception message; if true, it follows the message on a
     * (CONT) line. For example, message timeout and context retry give ": timeout\n(CONT): retry".
     */
    private void logError(Exception e, String contextMessage, boolean contextAppended, boolean isFatal) {
        if (contextMessage != null && !contextMessage.equalsIgnoreCase("") && !contextMessage.equalsIgnoreCase(" ")) {
            if (!contextAppended) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + contextMessage, 'e', "Weyi-ReconnDialFrag.", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + contextMessage, 'e', "Weyi-ReconnDialFrag.", true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-ReconnDialFrag.", true);
        }
        // The analytics hit carries only the formatted exception, never the context, and isFatal
        // sets its fatal flag.
        if (tracker != null) {
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e)).setFatal(isFatal).build());
        }
    }
}
