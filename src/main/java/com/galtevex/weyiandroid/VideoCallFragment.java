/*
 * Shows a video call in a full-screen dialog and reacts to call events. onCreateView wires views
 * and click, touch and timer helpers, then calls connection.startVideo(this); the connection then
 * reports local media, participant, track and error events through the ConversationListener
 * methods here. A participant connecting sets connected, which the flip, mute and speaker handlers
 * need before they act, and starts the call clock on handler. Ending the call, or a participant or
 * conversation error, stops the clock, adds its seconds to mainActivity's total and dismisses the
 * dialog. The helper classes share state through this fragment's package-visible fields, such as
 * controlPanel, hideTimer, callTimeView, callStartTime and the drag offsets; connection must be
 * set before the view is created and mainActivity before the call ends.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsException;
import com.twilio.conversations.VideoScaleType;
import com.twilio.conversations.VideoTrack;
import com.twilio.conversations.VideoViewRenderer;
import com.galtevex.weyiandroid.chat.ResizeAnimation;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ConversationListener;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Video call status page
 */
public class VideoCallFragment extends DialogFragment implements ConversationListener {
    /**
     * Raw list of connected participants, created on the first connection and cleared when a
     * participant leaves or the conversation fails.
     */
    private ArrayList participants;
    private VideoTrack remoteVideoTrack;
    public WeyiConnection connection;
    private ImageButton muteButton;
    private ImageButton speakerButton;
    private ImageButton callButton;
    private ImageButton flipCameraButton;
    /**
     * Set by onParticipantConnected and cleared by releaseMedia; the button handlers skip their
     * media calls while it is null.
     */
    private Conversation conversation;
    private VideoViewRenderer remoteRenderer;
    private VideoViewRenderer localRenderer;
    private LocalVideoTrack localVideoTrack;
    public RelativeLayout localVideoFrame;
    public RelativeLayout remoteVideoFrame;
    /**
     * Receives this call's seconds when the call ends or fails, so it must be set before then.
     */
    public MainHomeActivity mainActivity;
    private Toast toast;
    /**
     * Toggled together with the speaker button's selected state; preset from the SPEAKER intent
     * extra on connection and reset to false on end call.
     */
    private boolean speakerOn = false;
    public Place interpreterInfo;
    /**
     * Toggled together with the mute button's selected state; preset from the MUTE intent extra on
     * connection and reset to false on end call.
     */
    private boolean muteOn = false;
    RelativeLayout controlPanel;
    /**
     * Null until the first showControls; after that it is replaced by a new Timer each time,
     * because a cancelled Timer cannot schedule again.
     */
    Timer hideTimer;
    TextView callTimeView;
    /**
     * The uptimeMillis value taken at the first participant connection; CallTimerRunnable measures
     * from it.
     */
    long callStartTime;
    /**
     * Whole seconds of the current call, written by CallTimerRunnable and added to mainActivity's
     * total when the call stops.
     */
    long callDurationSeconds;
    private FragmentActivity activity;
    /**
     * Created in onCreateView with no Looper argument, so it posts to the thread that built the
     * view, where the clock can update callTimeView.
     */
    Handler handler;
    private Runnable timerRunnable;
    /**
     * Display size in pixels, read once in onCreateView; the drag listener keeps the local frame
     * inside it.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Finger-to-frame offset that LocalVideoTouchListener records on ACTION_DOWN and applies on
     * ACTION_MOVE.
     */
    float dragOffsetX;
    float dragOffsetY;
    RelativeLayout haloFrame;
    private View haloView2;
    private View haloView1;
    private Animation haloAnimationDark;
    private Animation haloAnimationLite;
    private TextView flipLabel;
    private TextView muteLabel;
    private TextView speakerLabel;
    private Tracker tracker;
    private RelativeLayout rootLayout;
    /**
     * The analytics screen name is trackingPrefix plus screenName, that is
     * "DialogFragment~CallConnected".
     */
    private String trackingPrefix = "DialogFragment~";
    private String screenName = "CallConnected";
    /**
     * Set true on the first participant connection and never reset in this class; it gates the
     * flip, mute and speaker clicks.
     */
    private boolean connected = false;
    private String logTag = "WEYITWilio";

    /**
     * Shows a short status message, reusing one Toast where it can. Until a toast exists, the
     * getView call throws and the catch builds one with makeText. After that, each call changes
     * the text of the same toast and shows it again.
     */
    public void showToast (String string){
        try{
            if (!toast.getView().isShown()){
                toast.setText(string);
            } else {
                toast.setText(string);
            }
        } catch (Exception e){
            toast = new Toast(getActivity().getApplicationContext());
            toast.setGravity(Gravity.CENTER,0,0);
            toast = Toast.makeText(getActivity().getApplicationContext(), string, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for onParticipantConnected, which reads the host activity's intent extras from
        // it.
        activity = super.getActivity();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        // The crash reporter wraps the previous default handler and is installed for every thread
        // in the process, each time this view is created.
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashReporter reporter = new CrashReporter(tracker, originalHandler, getActivity().getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        tracker.setScreenName(trackingPrefix + screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_video_connected, container, false);
        CircleImageView profile_img = (CircleImageView) rootLayout.findViewById(R.id.calling_intepretor_profile_img);
        // The profile image keeps its layout default when there is no interpreter info or
        // thumbnail.
        if (interpreterInfo != null && interpreterInfo.thumbnail != null){
            profile_img.setImageBitmap(interpreterInfo.thumbnail);
        }
        haloView1 = rootLayout.findViewById(R.id.calling_intepretor_profile_img_halo1);
        haloView2 = rootLayout.findViewById(R.id.calling_intepretor_profile_img_halo2);
        haloAnimationLite = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.fading_halo_pulse_lite);
        haloAnimationDark = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.fading_halo_pulse_dark);
        // The two halo pulses run while the call waits for local media; onLocalMediaAdded clears
        // them.
        startViewAnimation(haloView1, haloAnimationLite);
        startViewAnimation(haloView2, haloAnimationDark);
        haloFrame = (RelativeLayout) rootLayout.findViewById(R.id.m_halo_frame);
        controlPanel = (RelativeLayout) rootLayout.findViewById(R.id.m_control_panel);
        controlPanel.setOnClickListener(new ControlPanelClickListener(this));
        muteButton = (ImageButton) rootLayout.findViewById(R.id.video_mute_button);
        muteButton.setOnClickListener(new MuteClickListener(this));
        speakerButton = (ImageButton) rootLayout.findViewById(R.id.video_speaker_button);
        speakerButton.setOnClickListener(new SpeakerClickListener(this));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        callButton = (ImageButton) rootLayout.findViewById(R.id.video_call_button);
        callButton.setOnClickListener(new EndCallClickListener(this));
        flipCameraButton = (ImageButton) rootLayout.findViewById(R.id.video_text_button);
        flipCameraButton.setOnClickListener(new FlipCameraClickListener(this));
        callTimeView = (TextView) rootLayout.findViewById(R.id.video_time_textView);
        // Status text comes from UiConfigHandler with the resource string as the default; the
        // running clock later overwrites it with mm:ss.
        callTimeView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_1)));
        localVideoFrame = (RelativeLayout) rootLayout.findViewById(R.id.m_local_video_frame);
        localVideoFrame.setEnabled(true);
        localVideoFrame.setOnTouchListener(new LocalVideoTouchListener(this));
        remoteVideoFrame = (RelativeLayout) rootLayout.findViewById(R.id.m_remote_video_frame);
        remoteVideoFrame.setOnClickListener(new RemoteFrameClickListener(this));
        // Must exist before connectCall, because the participant callback posts timerRunnable on
        // it.
        handler = new Handler();
        timerRunnable = new CallTimerRunnable(this);
        // Called last so every view, the handler and timerRunnable are ready before connection
        // callbacks can touch them.
        connectCall();
        return rootLayout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog starts with an empty full-size layout; DialogFragment later sets the view
        // from onCreateView as the dialog's content.
        RelativeLayout dummyLayout = new RelativeLayout(this.getActivity());
        ViewGroup.LayoutParams dummyParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dummyLayout.setLayoutParams(dummyParams);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dummyLayout);
        // A black background and a MATCH_PARENT window make the dialog cover the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sets the flip window animation on the window's own attribute object.
        params.windowAnimations = R.style.FlipDialogAnimation;
        // Back key events go to a BackKeyListener holding this fragment.
        dialog.setOnKeyListener(new BackKeyListener(this));
        return dialog;
    }

    /**
     * Registers this fragment as the listener for the video call; connection must already be set.
     */
    public void connectCall() {
        connection.startVideo(this);
    }

    /**
     * Acts only after a participant connects. The button's selected state flips even when there is
     * no conversation or capturer; the camera switch itself needs both.
     */
    public void onFlipCameraClick(View v) {
        if (connected){
            flipCameraButton.setSelected(!flipCameraButton.isSelected());
            if (conversation != null && connection.cameraCapturer != null){
                connection.cameraCapturer.switchCamera();
            }
        }
    }

    /**
     * Toggles muteOn together with the button's selected state and calls LocalMedia.mute to match.
     * The flag and button change even without a conversation, and each change goes to the file
     * log.
     */
    public void onMuteClick(View v) {
        if (connected) {
            if(muteOn){
                muteButton.setSelected(false);
                if(conversation != null && conversation.getLocalMedia() != null){
                    conversation.getLocalMedia().mute(false);
                }
                FileLogger.getInstance().log("Mute off", 'i', "Weyi-CallConnectedAc", false);
                muteOn = false;
            } else {
                muteButton.setSelected(true);
                if(conversation != null && conversation.getLocalMedia() != null){
                    conversation.getLocalMedia().mute(true);
                }
                FileLogger.getInstance().log("Mute on", 'i', "Weyi-CallConnectedAc", false);
                muteOn = true;
            }
        }
    }

    /**
     * Toggles speakerOn together with the button's selected state. The media effect is on the
     * first local video track: it is disabled when speakerOn turns true and enabled again when it
     * turns false. Audio output is not changed here.
     */
    public void onSpeakerClick(View v) {
        if (connected) {
            if(speakerOn){
                speakerButton.setSelected(false);
                if (conversation != null){
                    // get(0) needs at least one local video track; an empty list throws.
                    LocalVideoTrack localVideoTracks = (LocalVideoTrack) conversation.getLocalMedia().getLocalVideoTracks().get(0);
                    if (localVideoTracks != null){
                        localVideoTracks.enable(true);
                    }
                }
                FileLogger.getInstance().log("Speaker off", 'i', "Weyi-CallConnectedAc", false);
                speakerOn = false;
            } else {
                speakerButton.setSelected(true);
                if (conversation != null){
                    LocalVideoTrack localVideoTracks = (LocalVideoTrack) conversation.getLocalMedia().getLocalVideoTracks().get(0);
                    if (localVideoTracks != null){
                        localVideoTracks.enable(false);
                    }
                }
                FileLogger.getInstance().log("Speaker on", 'i', "Weyi-CallConnectedAc", false);
                speakerOn = true;
            }
        }
    }

    /**
     * Removes the clock callback so callDurationSeconds stops changing, then adds it to
     * mainActivity through addCallSeconds. It turns the device speakerphone off through
     * AudioManager and clears both flags. dismissAllowingStateLoss closes the dialog even after
     * the host has saved its state, where dismiss would throw.
     */
    public void onEndCallClick(View v) {
        handler.removeCallbacks(timerRunnable);
        mainActivity.addCallSeconds(callDurationSeconds);
        handler.removeCallbacks(timerRunnable);
        ((AudioManager)getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        speakerOn = false;
        muteOn = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the field named mChildFragmentManager on this fragment by reflection, looking it
        // up two superclasses above TextFragment; a missing or inaccessible field is rethrown as a
        // RuntimeException.
        try {
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass()
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the control panel if it is hidden and restarts a 2000 ms hide delay. The first call
     * schedules a HideControlsTask on a new Timer. Later calls cancel the old Timer and schedule a
     * HideControlsDelayTask on a fresh one, since a cancelled Timer takes no new tasks. Example:
     * taps at 0 ms and 1500 ms hide the panel at about 3500 ms.
     */
    final void showControls() {
        if (hideTimer == null) {
            if (controlPanel.getVisibility() == View.INVISIBLE){
                // runOnUiThread runs the task at once when already on the UI thread, and queues it
                // otherwise.
                getActivity().runOnUiThread(new ShowControlsRunnable(this));
            }
            hideTimer = new Timer();
            hideTimer.schedule(new HideControlsTask(this), 2000);
        } else {
            if (controlPanel.getVisibility() == View.INVISIBLE){
                getActivity().runOnUiThread(new ShowControlsRunnable(this));
            }
            hideTimer.cancel();
            hideTimer = new Timer();
            hideTimer.schedule(new HideControlsDelayTask(this), 2000);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the three button labels on each resume, only when the view exists and the
        // fragment is attached, so they use the current configured values.
        if (rootLayout != null && isAdded()) {
            flipLabel = (TextView) rootLayout.findViewById(R.id.video_text_button_tv);
            muteLabel = (TextView) rootLayout.findViewById(R.id.video_mute_button_tv);
            speakerLabel = (TextView) rootLayout.findViewById(R.id.video_speaker_button_tv);
            flipLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_flip_button)));
            muteLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_15)));
            speakerLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_pause_button)));
        }
    }

    /**
     * Starts a ResizeAnimation on the local frame, passing its current width and height and then
     * width/4 and width/3 with integer division; a 480-pixel-wide frame gives 120 and 160. Nothing
     * happens if the frame is null; onVideoTrackAdded calls it once remote video arrives.
     */
    private void startLocalRipple(){
        if(localVideoFrame != null){
            ResizeAnimation anim = new ResizeAnimation(localVideoFrame, localVideoFrame.getWidth(),localVideoFrame.getHeight(), (localVideoFrame.getWidth() / 4), localVideoFrame.getWidth() / 3);
            localVideoFrame.startAnimation(anim);
        }
    }

    private void startViewAnimation(View view, Animation animation) {
        view.startAnimation(animation);
    }

    private void clearViewAnimation(View view) {
        view.clearAnimation();
    }

    @Override
    public void onLocalMediaAdded(LocalMedia localMediaParticipantState, LocalVideoTrack localVideoTrack) {
        // Returns early when detached, since the views and resources below need an activity.
        if (getActivity() == null){
            return;
        }
        // Local media has arrived, so the waiting halo pulses stop and the halo frame is hidden.
        clearViewAnimation(haloView1);
        clearViewAnimation(haloView2);
        getActivity().runOnUiThread(new HideHaloFrameRunnable(this));
        callTimeView.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_3)));
        this.localVideoTrack = localVideoTrack;
        // Renders the local track into localVideoFrame with ASPECT_FIT, which keeps the video's
        // proportions; the observer only logs.
        localRenderer = new VideoViewRenderer(getActivity(), localVideoFrame);
        localRenderer.setVideoScaleType(VideoScaleType.ASPECT_FIT);
        localRenderer.setObserver(new LocalRendererObserver(this));
        this.localVideoTrack.addRenderer(localRenderer);
    }

    @Override
    public void onLocalMediaRemoved(LocalMedia localMediaParticipantState, LocalVideoTrack localVideoTrack) {
        if (getActivity() == null){
            return;
        }
    }

    @Override
    public void onLocalMediaError(LocalMedia localMediaParticipantState, LocalVideoTrack localVideoTrack, TwilioConversationsException e) {
    }

    @Override
    public void onParticipantConnected(Conversation conversation, Participant participant) {
        // Read before connected is set, so only the first connection starts the clock.
        boolean firstConnection = !connected;
        connected = true;
        this.conversation = conversation;
        // The MUTE and SPEAKER extras on the launching intent preset the button states and flags
        // only; no mute or track call is made here.
        if (activity.getIntent().getExtras() != null) {
            Intent intent = activity.getIntent();
            if (intent.getBooleanExtra("MUTE", false)) {
                muteButton.setSelected(true);
                muteOn = true;

            }
            if (intent.getBooleanExtra("SPEAKER", false)){
                speakerButton.setSelected(true);
                speakerOn = true;
            }
        }
        if (firstConnection) {
            // The timer counts from the first connection; later connections keep this start time.
            callStartTime = SystemClock.uptimeMillis();
            handler.postDelayed(timerRunnable, 0);
        }
        // The clock starts even when detached; the controls and toast below need an activity.
        if (getActivity() == null){
            return;
        }
        // Shows the controls and starts their hide delay as the call begins.
        getActivity().runOnUiThread(new ConnectedControlsRunnable(this));
        showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_5)));
        // Created lazily; every connection appends its participant, repeats included.
        if (participants == null) {
            participants = new ArrayList();
        }
        participants.add(participant);
    }

    /**
     * Shows a status, stops the call timer and adds its seconds to the call total, drops media
     * references and closes the dialog.
     */
    @Override
    public void onParticipantError(Conversation conversation, Participant participant, TwilioConversationsException e) {
        if (getActivity() == null){
            return;
        }
        showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_4)));
        handler.removeCallbacks(timerRunnable);
        // Zeroing after the add means a later onEndCallClick adds nothing more for this call,
        // since the stopped clock no longer writes the field.
        mainActivity.callSeconds += callDurationSeconds;
        callDurationSeconds = 0;
        releaseMedia();
        dismissAllowingStateLoss();
    }

    /**
     * Shows a status and empties the participant list, but leaves the clock running and the dialog
     * open.
     */
    @Override
    public void onParticipantDisconnected(Conversation conversation, Participant participant) {
        if (getActivity() == null){
            return;
        }
        showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_10)));
        if (participants != null) {
            participants.clear();
        }
    }

    /**
     * The same teardown as onParticipantError, plus clearing the participant list.
     */
    @Override
    public void onConversationError(Conversation conversation, TwilioConversationsException e) {
        if (getActivity() == null){
            return;
        }
        showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_10)));
        if (participants != null) {
            participants.clear();
        }
        handler.removeCallbacks(timerRunnable);
        mainActivity.callSeconds += callDurationSeconds;
        callDurationSeconds = 0;
        releaseMedia();
        dismissAllowingStateLoss();
    }

    @Override
    public void onVideoTrackAdded(Conversation conversation, Participant participant, VideoTrack videoTrack) {
        // Logged before the detached check, so it appears even when the fragment has no activity.
        Log.i(logTag, "onVideoTrackAdded " + participant.getIdentity());
        if (getActivity() == null){
            return;
        }
        showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_7)));
        // Releases any earlier remote renderer and removes its views, so only the new track draws
        // in remoteVideoFrame.
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }
        remoteVideoFrame.removeAllViews();
        remoteVideoTrack = videoTrack;
        remoteRenderer = new VideoViewRenderer(getActivity(), remoteVideoFrame);
        remoteRenderer.setVideoScaleType(VideoScaleType.ASPECT_FIT);
        remoteRenderer.setObserver(new RemoteRendererObserver(this));
        remoteVideoTrack.addRenderer(remoteRenderer);
        // Resizes the local preview once remote video is showing.
        startLocalRipple();
    }

    @Override
    public void onVideoTrackRemoved(Conversation conversation, Participant participant, VideoTrack videoTrack) {
        if (getActivity() == null){
            return;
        }
        showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_10)));
    }

    @Override
    public void onAudioTrackAdded(Conversation conversation, Participant participant, AudioTrack audioTrack) {
        if (getActivity() == null){
            return;
        }
    }

    @Override
    public void onAudioTrackRemoved(Conversation conversation, Participant participant, AudioTrack audioTrack) {
        if (getActivity() == null){
            return;
        }
    }

    @Override
    public void onMediaTrackAdded(Conversation conversation, Participant participant, MediaTrack mediaTrack) {
        if (getActivity() == null){
            return;
        }
        Log.i(logTag, "TrackEnable " + participant.getIdentity());
        // The status message depends only on whether the added track is a VideoTrack; any other
        // track type gets the second message.
        if (mediaTrack instanceof VideoTrack){
            showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_11)));
        } else {
            showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_12)));
        }
    }

    @Override
    public void onMediaTrackRemoved(Conversation conversation, Participant participant, MediaTrack mediaTrack) {
        if (getActivity() == null){
            return;
        }
        Log.i(logTag, "TrackDisable " + participant.getIdentity());
        // As in onMediaTrackAdded, a VideoTrack selects one status message and any other track the
        // other.
        if (mediaTrack instanceof VideoTrack){
            showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_8)));
        } else {
            showToast(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.video_status_9)));
        }
    }

    /**
     * Clears references only; afterwards the flip, mute and speaker handlers skip their media
     * calls because conversation is null.
     */
    private void releaseMedia(){
        this.localRenderer = null;
        this.remoteRenderer = null;
        this.conversation = null;
        this.remoteVideoTrack = null;
        this.localVideoTrack = null;
    }

}
