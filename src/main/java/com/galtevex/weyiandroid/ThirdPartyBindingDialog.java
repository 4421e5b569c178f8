/*
 * Shows a full-width, bottom-anchored dialog with four social-account buttons and a cancel button,
 * and hands each click to the host activity through ThirdPartyListener. onAttach requires the
 * activity to implement that interface and fails the attach if it does not. onCreate gets the
 * analytics tracker, installs a CrashReporter as the default uncaught-exception handler unless one
 * is already installed, and sends a screen view. onCreateView only inflates the layout; onResume
 * sets the labels and attaches one shared ThirdPartyClickListener to all five buttons. onDetach
 * clears the listener so later clicks are ignored.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

public class ThirdPartyBindingDialog extends DialogFragment {
    /**
     * Combined with eventName to give the screen name "DialogFragment~ThirdPartyBind" sent from
     * onCreate.
     */
    private String screenName = "DialogFragment~";
    private String eventName = "ThirdPartyBind";

    /**
     * Assigned in onCreate, or in onAttach when the cast fails, because reportError needs it
     * before onCreate would run.
     */
    private com.google.android.gms.analytics.Tracker tracker;

    private View contentView;
    /**
     * Built at field initialisation so it holds this fragment; it reads listener at click time
     * rather than copying it.
     */
    private View.OnClickListener clickListener = new ThirdPartyClickListener(this);
    /**
     * Package-private so ThirdPartyClickListener can read it; null before onAttach and after
     * onDetach.
     */
    ThirdPartyListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added, and the dialog returned by
        // super has no content yet.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().getDecorView().getHeight();
        dialog.getWindow().getDecorView().getWidth();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Stretches the dialog across the screen width, while the gravity above pins it to the
        // bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = 7;
        dialog.getWindow().setAttributes(lp);
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onAttach runs before onCreate.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // Skipping this when a CrashReporter is already the default stops each new dialog from
        // wrapping another reporter; the previous handler is passed to the new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter( tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }

        tracker.setScreenName(screenName + eventName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog cannot be dismissed by the back key or an outside touch, so the user has to
        // press one of the buttons.
        setCancelable(false);
        contentView = inflater.inflate(R.layout.fragment_thirdparty_binding_dialog, container, false);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // contentView is set only once onCreateView has run, and isAdded() guards the
        // getResources() calls below.
        if (contentView != null && isAdded()) {
            Button facebookBtn = (Button) contentView.findViewById(R.id.thirdparty_btn_facebook);
            Button twitterBtn = (Button) contentView.findViewById(R.id.thirdparty_btn_twitter);
            Button instagramBtn = (Button) contentView.findViewById(R.id.thirdparty_btn_instagram);
            Button weChatBtn = (Button) contentView.findViewById(R.id.thirdparty_btn_wechat);
            Button cancelBtn = (Button) contentView.findViewById(R.id.thirdparty_btn_cancel);

            // The Facebook and cancel labels go through UiConfigHandler with the resource string
            // as the argument; the other three labels are fixed text.
            facebookBtn.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.connect_fb)));
            twitterBtn.setText("CONNECT WITH TWITTER");
            instagramBtn.setText("CONNECT WITH INSTAGRAM");
            weChatBtn.setText("CONNECT WITH WECHAT");
            cancelBtn.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.create_an_account_23)));

            // All five buttons share one listener, which tells them apart by view id.
            facebookBtn.setOnClickListener(clickListener);
            twitterBtn.setOnClickListener(clickListener);
            instagramBtn.setOnClickListener(clickListener);
            weChatBtn.setOnClickListener(clickListener);
            cancelBtn.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ThirdPartyListener makes this cast throw.
            listener = (ThirdPartyListener) activity;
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
        // Once the listener is cleared, the null checks in ThirdPartyClickListener turn every
        // later click into a no-op.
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
     * Needs tracker, which is assigned in onCreate, or in onAttach just before it reports. A
     * message that is null, "" or " " counts as absent, and then e.getMessage() is logged.
     * Otherwise appendMessage picks between the message alone and "<e message>\n(CONT): <message>".
     */
    private void reportError(Exception e, String message, boolean appendMessage, boolean isFatal) {

        if ( message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ") ) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(),
                    'e', "Acme-ThirdPartyDialF", true);
        } else {
            if ( !appendMessage ) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + message,
                        'e', "Acme-ThirdPartyDialF", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message,
                        'e', "Acme-ThirdPartyDialF", true);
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
