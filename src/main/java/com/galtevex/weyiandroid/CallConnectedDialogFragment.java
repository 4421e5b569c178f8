/*
 * Full-screen in-call dialog that shows the interpreter's photo and rating, a running call timer,
 * and mute, speaker, text and hang-up buttons. The creator sets connection, interpreter and
 * mainActivity before the view is built. onCreateView inflates the layout, reports the screen to
 * analytics, wires the button listeners and calls initCallTimer. initCallTimer reads the mute,
 * speaker and start-time extras from the hosting activity's intent and starts the handler loop.
 * Mute goes through connection.setMuted and speaker through AudioManager, and the two flags mirror
 * the buttons' selected state. onHangUpClick and endCallAndGetDuration stop the timer, turn the
 * speaker off and dismiss the dialog, handing callDuration either to mainActivity or to the
 * caller.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.WeyiConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;

public class CallConnectedDialogFragment extends DialogFragment
{
    /**
     * Call whose mute state onMuteClick changes; it must be set before the first mute click.
     */
    public WeyiConnection connection;
    /**
     * Interpreter whose thumbnail and rating are shown. It is read only in onCreateView, so set it
     * before the view is built; null leaves both at their layout defaults.
     */
    public Place interpreter;
    private RelativeLayout rootLayout;
    private ImageButton callButton, muteButton, speakerButton, textButton;
    private TextView interpreterTextView, muteButtonTextView, speakerButtonTextView,
    textButtonTextView, inServiceTextView;
    TextView timeTextView;
    /**
     * Receives startCountdown from onEndCallClick and addCallSeconds from onHangUpClick.
     */
    public CallDialogListener mainActivity;
    /**
     * Created in onCreateView on the thread that builds the view; initCallTimer posts
     * updateRunnable to it and both end-call paths remove it.
     */
    Handler handler;
    /**
     * Start of the call in SystemClock.uptimeMillis units, taken from the CALL TIME extra, or the
     * current uptime when that extra is absent.
     */
    long callStartTime;
    /**
     * Read by onEndCallClick, onHangUpClick and endCallAndGetDuration, which hand it on.
     */
    long callDuration;

    /**
     * Mirror the speaker and mute buttons' selected state; each click handler branches on them, so
     * they must stay in step with the buttons.
     */
    private boolean speakerOn = false;
    private boolean muteOn = false;

    private View haloView1, haloView2;
    private Animation liteHaloAnimation, darkHaloAnimation;
    private FragmentActivity activity;

    // Logging Variables
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private String logTag = "DialogFragment~", screenName = "CallConnected";

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // Kept for initCallTimer, which reads the launch intent through it.
        activity = getActivity();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        analyticsTracker = application.getTracker();

        // Installs CrashReporter as the process-wide handler for uncaught exceptions and passes it
        // whichever handler was the default until now.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(),
                getActivity().getApplicationContext()));

        analyticsTracker.setScreenName(logTag + screenName);
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_call_connected,
                container, false);

        CircleImageView imageView = (CircleImageView) rootLayout.findViewById(R.id.calling_intepretor_profile_img);
        // Both null checks matter: a missing interpreter or thumbnail leaves the layout's own
        // image in place.
        if (interpreter != null && interpreter.thumbnail != null)
            imageView.setImageBitmap(interpreter.thumbnail);

        if (interpreter != null)
        {
            RatingBar ratingBar = (RatingBar) rootLayout.findViewById(R.id.interpreter_rating);
            ratingBar.setRating((float) interpreter.rating);
        }

        haloView1 = rootLayout.findViewById(R.id.calling_intepretor_profile_img_halo1);
        haloView2 = rootLayout.findViewById(R.id.calling_intepretor_profile_img_halo2);

        liteHaloAnimation = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.fading_halo_pulse_lite);
        darkHaloAnimation = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.fading_halo_pulse_dark);

        startHaloAnimation(haloView1, liteHaloAnimation);
        startHaloAnimation(haloView2, darkHaloAnimation);

        // Code for setting the rating bar colour
        RatingBar ratingBar = (RatingBar) rootLayout.findViewById(R.id.interpreter_rating);
        // Assumes the progress drawable is a LayerDrawable with at least three layers. Layers 0 to
        // 2 are all tinted yellow with SRC_ATOP, so empty, partial and full stars share one
        // colour.
        LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();

        layerDrawable.getDrawable(0).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

        // Initialise the in call custom buttons
        muteButton = (ImageButton) rootLayout.findViewById(R.id.mute_button);
        // Each button gets its own listener object, and each listener holds this fragment.
        muteButton.setOnClickListener(new OptionClickListener(this));

        speakerButton = (ImageButton) rootLayout.findViewById(R.id.speaker_button);
        speakerButton.setOnClickListener(new ClickDelegate(this));

        callButton = (ImageButton) rootLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(new ViewClickDelegate(this));

        textButton = (ImageButton) rootLayout.findViewById(R.id.text_button);
        textButton.setOnClickListener(new ViewClickListener(this));

        timeTextView = (TextView) rootLayout.findViewById(R.id.time_textView);

        // Set the handler for the ticks of the call timer
        handler = new Handler();
        updateRunnable = new UptimeTimerTask(this);

        initCallTimer();

        return rootLayout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skips label setup when the view was never built or the fragment is not attached, because
        // getResources needs an attached fragment.
        if (rootLayout != null && getActivity() != null && isAdded())
        {
            inServiceTextView = (TextView) rootLayout.findViewById(R.id.in_service_textView);
            interpreterTextView = (TextView) rootLayout.findViewById(R.id.interpreter_textView);
            textButtonTextView = (TextView) rootLayout.findViewById(R.id.text_button_tv);
            muteButtonTextView = (TextView) rootLayout.findViewById(R.id.mute_button_tv);
            speakerButtonTextView = (TextView) rootLayout.findViewById(R.id.speaker_button_tv);

            // Each label's resource string is passed through UiConfigHandler.getValueOrDefault
            // before it is shown.
            inServiceTextView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_4)));
            interpreterTextView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_2)));
            textButtonTextView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_type_select_page_2)));
            muteButtonTextView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_15)));
            speakerButtonTextView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_16)));
        }
    }

    private void startHaloAnimation (View haloView, final Animation animation)
    {
        haloView.startAnimation(animation);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ViewGroup.LayoutParams params;

        // The dialog starts out with an empty full-size layout; DialogFragment later puts the view
        // from onCreateView into it.
        RelativeLayout layout = new RelativeLayout(getActivity());
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        // A black background and a MATCH_PARENT window size make the dialog fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;

        // Key presses on the dialog, Back included, go to BackKeyDialogListener.
        dialog.setOnKeyListener(new BackKeyDialogListener(this));

        return dialog;
    }

    /**
     * Restores the mute and speaker state from the MUTE and SPEAKER extras. These extras only
     * select the buttons and set the flags; they never call connection or AudioManager. For
     * example, an intent with MUTE true and no SPEAKER extra leaves the mute button selected and
     * speakerOn false. The start time falls back to the current uptime when CALL TIME is absent or
     * the intent has no extras.
     */
    public void initCallTimer()
    {
        Intent bundle = activity.getIntent();
        if (bundle.getExtras() != null)
        {
            if (activity.getIntent().getBooleanExtra("MUTE", false))
            {
                muteButton.setSelected(true);
                muteOn = true;
            }

            if (activity.getIntent().getBooleanExtra("SPEAKER", false))
            {
                speakerButton.setSelected(true);
                speakerOn = true;
            }

            callStartTime = activity.getIntent().getLongExtra("CALL TIME", SystemClock.uptimeMillis());
        }
        else
            callStartTime = SystemClock.uptimeMillis();

        // Restart the handler
        handler.postDelayed(updateRunnable, 0);
    }

    /**
     * Tick task created in onCreateView as an UptimeTimerTask over this fragment.
     */
    private Runnable updateRunnable;

    /**
     * Passes the current callDuration to startCountdown; it does not stop the timer or dismiss the
     * dialog.
     */
    public void onEndCallClick(View view) {

        mainActivity.startCountdown(callDuration);
    }

    /**
     * Toggles mute through the connection. The button and muteOn change only when setMuted returns
     * true, so a failed call leaves the old state on screen.
     */
    public void onMuteClick(View view)
    {
        if (muteOn)
        {
            // This toggles the mute setting from on to off
            boolean success = connection.setMuted(false);
            if (success)
            {
                muteButton.setSelected(false);
                FileLogger.getInstance().log("Mute off", 'i',
                        "Weyi-CallConnectedAc",false);
                muteOn = false;
            }
        }
        else
        {
            // This toggles the mute setting from off to on
            boolean success = connection.setMuted(true);

            if (success)
            {
                muteButton.setSelected(true);
                FileLogger.getInstance().log("Mute on", 'i',
                        "Weyi-CallConnectedAc",false);
                muteOn = true;
            }

        }
    }

    /**
     * Toggles speakerphone on the system AudioManager without checking whether it worked; the
     * button and speakerOn flip on every click.
     */
    public void onSpeakerClick(View view)
    {
        if (speakerOn)
        {
            speakerButton.setSelected(false);
            AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            FileLogger.getInstance().log("Speaker off", 'i',
                    "Weyi-CallConnectedAc",false);
            speakerOn = false;
        }
        else
        {
            speakerButton.setSelected(true);
            AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);
            FileLogger.getInstance().log("Speaker on", 'i',
                    "Weyi-CallConnectedAc",false);
            speakerOn = true;
        }
    }

    /**
     * Stops the timer ticks and reports callDuration to mainActivity. It then turns speakerphone
     * off, clears both flags and dismisses the dialog, even if the activity has already saved its
     * state.
     */
    public void onHangUpClick(View view)
    {
        handler.removeCallbacks(updateRunnable);
        mainActivity.addCallSeconds(callDuration);

        // Stop the call timer updates
        handler.removeCallbacks(updateRunnable);

        AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);

        speakerOn = false;
        muteOn = false;

        dismissAllowingStateLoss();
    }

    /**
     * Runs the same teardown as onHangUpClick but returns callDuration to the caller instead of
     * reporting it to mainActivity.
     */
    public long endCallAndGetDuration()
    {
        // Stop the call timer updates
        handler.removeCallbacks(updateRunnable);

        handler.removeCallbacks(updateRunnable);

        AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);

        speakerOn = false;
        muteOn = false;

        dismissAllowingStateLoss();

        return callDuration;
    }

    /**
     * After detaching, sets the mChildFragmentManager field on this fragment to null. The field is
     * found by reflection on the class two levels above TextFragment, and a missing field or
     * denied access is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        try {
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass()
                    .getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException nsfe)
        {
            throw new RuntimeException(nsfe);
        }
        catch (IllegalAccessException iae)
        {
            throw new RuntimeException(iae);
        }

    }
}
