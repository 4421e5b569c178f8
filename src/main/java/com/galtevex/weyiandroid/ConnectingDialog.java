/*
 * Dialog fragment shown while a session connects. onCreate reads the interpreter name, rating and
 * languages from the arguments and sends a screen view. onCreateView builds the card, starts two
 * halo pulses and starts a 1-second timer whose task cycles dots on the status text. The callMode
 * chosen before creation decides what comes next: "Call" loops a ringtone, while "Text" schedules
 * a task that reports Text mode to the host and dismisses after one second. The host activity must
 * implement ConnectingListener, which onAttach checks. The show/hide status methods post runnables
 * to the UI thread, so they can be called from other threads while the fragment is attached.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectingDialog extends DialogFragment {
    /**
     * Set in onAttach and nulled in onDetach. The click listener and timeout task check it for
     * null before use.
     */
    ConnectingListener listener;
    private String screenPrefix = "DialogFragment~";
    private String screenState = "Connecting";
    private Timer textTimer;
    private TextView matchText;
    /**
     * Created only in Call mode, so it is null for text sessions.
     */
    MediaPlayer ringtonePlayer;
    /**
     * Must be set before onCreateView. A value other than "Call" or "Text" starts neither the
     * ringtone nor the timeout.
     */
    public String callMode;
    private RelativeLayout statusTopBar;
    Button providerStatusButton;
    Button internetIssueButton;
    private View halo1;
    private View halo2;
    private Animation haloPulseLite;
    private Animation haloPulseDark;
    /**
     * Optional: it supplies the picture in onCreateView and the star value in onResume, and both
     * are skipped when it is null.
     */
    private Place provider;

    public ConnectingDialog() {
        super();
    }

    public void setProvider(Place item) {
        provider = item;
    }

    /**
     * Removes the title bar and applies the flip window animation to the base dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is needed by logError and by the screen-view hit below.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // Each onCreate wraps whatever default handler is current at that moment, unless that
        // handler is already a CrashReporter, so repeated creations do not nest them.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }
        // Reports the screen as "DialogFragment~Connecting".
        tracker.setScreenName(screenPrefix + screenState);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Without arguments, interpreterName and languages stay null. onCreateView reads
        // languages.length, so the LANGUAGES argument is required in practice.
        if (getArguments() != null) {
            this.interpreterName = getArguments().getString(ARG_NAME);
            this.rating = getArguments().getInt(ARG_RATING);
            this.languages = getArguments().getStringArray(ARG_LANGUAGES);
        }
    }

    /**
     * Kept so onResume and ConnectingDotsUpdater can find views after creation.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back presses and outside touches no longer dismiss it; the close button is the way out.
        setCancelable(false);

        rootView = inflater.inflate(R.layout.fragment_connecting_dialog, container, false);

        ImageButton closeButton = ((ImageButton) rootView.findViewById(R.id.close_button));
        closeButton.setOnClickListener(clickListener);

        TextView interpreterNameTv = (TextView) rootView
                .findViewById(R.id.interpreter_name_tv);

        TextView interpreterLanguageTv = (TextView) rootView
                .findViewById(R.id.interpreter_language_tv);

        statusTopBar = (RelativeLayout) rootView.findViewById(R.id.Statustopbar);
        providerStatusButton = (Button) rootView.findViewById(R.id.providerStatusButton);
        internetIssueButton = (Button) rootView.findViewById(R.id.InternetIssueButton);
        // Both status buttons start hidden and are toggled only through the show/hide methods
        // below.
        providerStatusButton.setVisibility(View.GONE);
        internetIssueButton.setVisibility(View.GONE);
        // Example for the loop: ["A","B","C"] gives "A, " at i=0, then "B\n" at i=1, then "C", so
        // the result is "A, B\nC". With ["A","B"] the result is "A, B\n", because a newline
        // follows every odd index, including the last one.
        String languageStr = "";

        interpreterNameTv.setText(interpreterName);
        // Two languages per line, separated by a comma
        for (int i = 0; i < languages.length; i++) {
            languageStr += languages[i];
            if (i != languages.length - 1 && i % 2 == 0) {
                languageStr += ", ";
            }
            if (i % 2 != 0 && i != 0) {
                languageStr += "\n";

            }
        }
        interpreterLanguageTv.setText(languageStr);
        CircleImageView circleImage = (CircleImageView) rootView
                .findViewById(R.id.provider_picture);
        // Without a provider, the image keeps whatever the layout defines.
        if (this.provider != null) {
            circleImage.setImageBitmap(this.provider.thumbnail);
        }
        halo1 = rootView.findViewById(R.id.provider_picture_halo1);
        halo2 = rootView.findViewById(R.id.provider_picture_halo2);

        haloPulseLite = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.fading_halo_pulse_lite);
        haloPulseDark = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.fading_halo_pulse_dark);

        startHaloAnimation(halo1, haloPulseLite);
        startHaloAnimation(halo2, haloPulseDark);

        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.interpreter_ratingbar);

        TextView connectingText = (TextView) rootView.findViewById(R.id.connecting_now_tv);

        connectingText.setOnClickListener(clickListener);

        // The timer runs dotsTask immediately and then every 1000 ms at a fixed rate. The same
        // dotsTask instance is cancelled in onDetach.
        dotsTimer = new Timer();
        dotsTimer.scheduleAtFixedRate(dotsTask, 0, 1000);

        // Call mode builds and starts the looping ringtone. Text mode gives the host one second
        // before ConnectingTimeoutTask selects Text and dismisses.
        if (callMode == "Call") {
            prepareRingtone();
            ringtonePlayer.start();
        } else if (callMode == "Text") {
            textTimer = new Timer();
            textTimer.schedule(new ConnectingTimeoutTask(this), 1000);
        }

        return rootView;
    }

    /**
     * Texts are resolved on each resume through UiConfigHandler, keyed by the string resource. The
     * guard skips this when no view exists or the fragment is no longer added.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null && isAdded()) {
            matchText = (TextView) rootView.findViewById(R.id.match_text);
            matchText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.connecting_page_1)));
            TextView languageTitleTextView = (TextView) rootView.findViewById(R.id.language_title_tv);
            languageTitleTextView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.connecting_page_2)));

            // The star value comes from the provider's rating field.
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.interpreter_ratingbar);
            // The star value comes from the provider's rating field, not from the rating
            // argument.
            if (provider != null) {
                ratingBar.setRating((float) provider.rating);
            }
            // Tints the third layer of the rating bar's layered drawable yellow using SRC_ATOP.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.dialog_yellow), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The player plays at 0.2 volume on both channels. RingtoneLoopListener restarts it on each
     * completion, so it rings until released.
     */
    private void prepareRingtone() {
        ringtonePlayer = MediaPlayer.create(getActivity(),
                R.raw.single_ring);

        ringtonePlayer.setVolume(0.2f, 0.2f);
        ringtonePlayer.setOnCompletionListener(new RingtoneLoopListener(this));
    }

    /**
     * Cancels the dots timer and releases the ringtone. The null checks cover a Text-mode dialog,
     * which has no player.
     */
    public void stopConnecting() {

        if (dotsTimer != null) {
            dotsTimer.cancel();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }

    private void startHaloAnimation(View view, Animation anim) {
        view.startAnimation(anim);
    }

    /**
     * onAttach runs before onCreate, so on a failed cast the tracker is fetched here for logError.
     * The failure is logged as fatal and rethrown with a message about the required interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ConnectingListener) activity;
        } catch (ClassCastException e) {
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            logError(e, null, false, true);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Stops the dots task and the text timeout and drops the host reference. It then reflectively
     * finds the mChildFragmentManager field two superclasses above TextFragment and sets it to
     * null on this fragment. A missing field or denied access is rethrown as RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dotsTask.cancel();
        if (textTimer != null) {
            textTimer.cancel();
        }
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
     * All four methods go through getActivity(), so they must be called while the fragment is
     * attached.
     */
    public void showInternetIssue() {
        getActivity().runOnUiThread(new ShowInternetIssueRunnable(this));
    }

    public void hideInternetIssue() {
        getActivity().runOnUiThread(new HideInternetIssueRunnable(this));
    }

    public void showProviderStatus() {
        getActivity().runOnUiThread(new ShowProviderStatusRunnable(this));
    }

    public void hideProviderStatus() {
        getActivity().runOnUiThread(new HideProviderStatusRunnable(this));
    }

    /**
     * Argument keys read in onCreate.
     */
    private static final String ARG_NAME = "NAME";
    private static final String ARG_RATING = "RATING";
    private static final String ARG_LANGUAGES = "LANGUAGES";
    private String interpreterName;
    private int rating;
    private String[] languages;
    private com.google.android.gms.analytics.Tracker tracker;
    Timer dotsTimer = new Timer();
    TimerTask dotsTask = new ConnectingDotsTask(this);
    boolean active = true;
    int dotCounter = 0;

    /**
     * One instance serves both the close button and the connecting text; onClick tells them apart
     * by view id.
     */
    private View.OnClickListener clickListener = new ConnectingClickListener(this);

    /**
     * With a non-blank error (not null, "" or " "), cont=false logs the formatted exception plus
     * the error, and cont=true also adds the exception message and a "(CONT):" line. Otherwise
     * only the exception message is logged. Every call then sends an exception hit with the given
     * fatal flag, which requires tracker to be set.
     */
    private void logError(Exception e, String error, boolean cont, boolean fatal) {
        if (error != null && !error.equalsIgnoreCase("") && !error.equalsIgnoreCase(" ")) {
            if (!cont) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + error, 'e', "Lingo-ProfileActivity", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + '\n' + "(CONT): " + error, 'e', "Lingo-ProfileActivity", true);
            }
        } else {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Lingo-ProfileActivity", true);
        }
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(fatal).build());
    }

}
