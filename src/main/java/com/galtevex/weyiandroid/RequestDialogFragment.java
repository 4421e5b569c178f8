/*
 * Runs the request dialog through the fragment lifecycle. onAttach takes the host activity as the
 * RequestDialogListener, onCreate sets up analytics and reads the arguments, onCreateView inflates
 * the non-cancelable layout, and onResume binds the views and starts the animation and looping
 * sound. Helper Runnables and listeners in this package read the package-private buttons, text,
 * player and listener directly. The show, hide and text methods post those helpers to the UI
 * thread through the host activity.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.lang.reflect.Field;

/**
 * Modal "finding a person" dialog. It loops a ringing sound and animation until endRequest, a
 * cancel button or the fragment's destruction tears it down.
 */
public class RequestDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView; onResume does nothing while it is still null.
     */
    private View rootView;

    private AnimationDrawable animation;
    private ImageView ringingImage;
    TextView requestText;
    private TextView timerText;
    Button statusButton;
    Button internetIssueButton;
    /**
     * Host activity cast in onAttach and cleared in onDetach, so users of this field check it for
     * null.
     */
    RequestDialogListener listener;
    private String serviceType;
    private int language;
    private int situation;
    private RelativeLayout statusBar;
    private AppSettings networkHelper;
    private String logTag = "DialogFragment~";
    private String requestTag = "Request";
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Created by preparePlayer and released by the cancel buttons, by endRequest and by onDestroy;
     * only onDestroy also sets it back to null.
     */
    MediaPlayer player;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done right after the dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return dialog;
    }

    @Override
    public void onResume(){
        super.onResume();
        // isAdded guards the view binding, since getResources and getActivity are used below.
        if(rootView != null && isAdded()) {

            requestText = (TextView) rootView.findViewById(R.id.request_text);
            requestText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.getting_person_1)));
            timerText = (TextView) rootView.findViewById(R.id.timer_text);
            ringingImage = (ImageView) rootView.findViewById(R.id.request_ringing_cell);
            statusBar = (RelativeLayout) rootView.findViewById(R.id.Statustopbar);
            statusButton = (Button) rootView.findViewById(R.id.providerStatusButton);
            statusButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.network_issue_alert_view_3)));
            internetIssueButton = (Button) rootView.findViewById(R.id.InternetIssueButton);
            internetIssueButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.network_issue_alert)));
            // Both alert buttons are hidden again on every resume; the show methods make them
            // visible later.
            statusButton.setVisibility(View.GONE);
            internetIssueButton.setVisibility(View.GONE);
            networkHelper = new AppSettings(getActivity().getApplicationContext(), getActivity());
            if (networkHelper.getSystemLanguageId() == 2) {
                ringingImage.setBackgroundResource(R.drawable.custom_progression_squares);
            }else{
                ringingImage.setBackgroundResource(R.drawable.custom_progression_squares);
            }
            ringingImage.setVisibility(View.VISIBLE);
            // The background is cast to AnimationDrawable, so the drawable set above must be an
            // animation list.
            animation = (AnimationDrawable) ringingImage.getBackground();
            animation.start();
            final ImageButton cancelBtn = (ImageButton) rootView.findViewById(R.id.close_button);
            Button cancelButton = (Button) rootView.findViewById(R.id.cancel_request_btn);
            cancelButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.getting_person_2)));
            cancelBtn.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);

            try {
                // Playback starts only when there is no player or the current one is not playing,
                // so resuming during playback does not replace it. Any failure is logged as a
                // warning and the dialog stays up without sound.
                if (player == null || (!player.isPlaying())) {
                    preparePlayer();
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.getInstance().log(e.getLocalizedMessage(), 'w', "Weyi-AudioChatFile..", true);
            }
        }
    }

    /**
     * Null or empty text is ignored, and so is any call made while detached; the update runs later
     * on the UI thread through RequestTextUpdater.
     */
    public void setRequestText(final String string) {
        if (string != null && string.length() > 0) {
            if(getActivity() != null)
                getActivity().runOnUiThread(new RequestTextUpdater(this, string));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication applic = (AnalyticsApplication) getActivity().getApplication();
        tracker = applic.getTracker();
        // Installs a CrashReporter, built from the tracker and the previous default handler, as
        // the default handler for all threads.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        tracker.setScreenName(logTag+requestTag);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        // Without arguments the service type stays null and the ids 0.
        if (getArguments() != null) {
            serviceType = getArguments().getString("SERVICE TYPE");
            language = getArguments().getInt("LANGUAGE");
            situation = getArguments().getInt("SITUATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
        this.setCancelable(false);
        rootView = inflater.inflate(R.layout.fragment_request_dialog, container, false);
        return rootView;
    }

    private final int timeoutMillis = 3*60*1000;

    private void preparePlayer() {
        // Volume is 0.2 on both channels, and the completion listener restarts the player so the
        // sound loops until it is released.
        player = MediaPlayer.create(getActivity(), R.raw.request_audio);
        player.setVolume(0.2f, 0.2f);
        player.setOnCompletionListener(new RingtoneLoopListener2(this));
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new RequestButtonClickListener(this);

    public void endRequest(Place request) {
        // Acts only while a listener is attached; dismissAllowingStateLoss lets it run even after
        // the host has saved its state.
        if (listener != null) {
            dismissAllowingStateLoss();
            animation.stop();
            ringingImage.setVisibility(View.GONE);
            player.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so on a failed cast the tracker is fetched here from
            // the application before a fatal error is logged and the exception is rethrown.
            listener = (RequestDialogListener) activity;
        } catch (ClassCastException e) {
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            logError(e, null, false, true);
            throw new ClassCastException(activity.toString()+" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // reset the private child fragment manager of the support Fragment base class
        try {
            // Looks up mChildFragmentManager two superclass levels above TextFragment and sets it
            // to null on this fragment; a missing field or denied access is rethrown as a
            // RuntimeException.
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
     * Each show or hide call posts a small Runnable through getActivity, so it can be called from
     * any thread but needs an attached activity.
     */
    public void showInternetIssueButton() {
        getActivity().runOnUiThread(new ShowInternetIssueButtonTask(this));
    }

    public void hideInternetIssueButton() {
        getActivity().runOnUiThread(new HideInternetIssueButtonTask(this));
    }

    public void showStatusButton() {
        getActivity().runOnUiThread(new ShowStatusButtonTask(this));
    }

    public void hideStatusButton() {
        getActivity().runOnUiThread(new HideStatusButtonTask(this));
    }

    /**
     * Chooses the log text from the arguments. A non-blank description with hasDescription false
     * is appended after the formatted error. With hasDescription true, the exception message comes
     * first and the description follows after "(CONT)". A null or blank description logs the
     * formatted error and its message. For example, onAttach's call (e, null, false, true) takes
     * the last branch and sends a fatal exception hit.
     */
    private void logError(Exception e, String description, boolean hasDescription, boolean isFatal) {
        if(description != null && !description.equalsIgnoreCase("") && !description.equalsIgnoreCase(" ")) {
            if (!hasDescription) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + description, 'e', "Weyi-RequestDialFrag", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + description, 'e', "Weyi-RequestDialFrag", true);
            }
        }else{
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-RequestDialFrag", true);
        }
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e)).setFatal(isFatal).build());
    }
}
