/*
 * Android service that carries one help request from start to finish: it submits the request,
 * polls for providers, confirms one, then runs a voice or video call and finally reports durations
 * and shows a rating flow. init must run first, because it sets the context, activity, event
 * listener and request list that every later method uses. Every server call is an ApiRequestTask
 * built with a listener object that holds this connection, and the results come back through those
 * listeners. The shared state field gates most entry points. One pollTimer slot is reused for the
 * waiting poll and the hangup poll, and lastActionTime drives the 30-second engine timeouts.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;

import com.twilio.common.AccessManager;
import com.twilio.conversations.AudioOutput;
import com.twilio.conversations.CameraCapturer;
import com.twilio.conversations.CapturerErrorListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.OutgoingInvite;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsClient;
import com.galtevex.weyiandroid.ChatFragment;
import com.galtevex.weyiandroid.DptTextListFragment;
import com.galtevex.weyiandroid.TextChatDialogFragment;
import com.galtevex.weyiandroid.TextChatFragment;
import com.galtevex.weyiandroid.VideoCallFragment;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeyiConnection extends Service {

    public ArrayList listeners = new ArrayList<>();
    /**
     * Returned from every onBind call and built with a reference to this service, so bound clients
     * reach it through the binder.
     */
    public WeyiBinder binder = new WeyiBinder(this);
    /**
     * Phase of the current request; startRequest, startCall, startVoiceCall and confirmProvider
     * check it to refuse duplicate starts, and ping consults it in debug mode.
     */
    public CallState state;
    /**
     * Providers offered so far, read as Place objects by hasRequestWithId; its size is sent as
     * CurrentProviderCnt when polling for more.
     */
    public ArrayList requests;
    public WeyiConnection connectionInstance;
    public WeyiConnectionCallback eventListener;
    /**
     * Holds whichever periodic poll is active; each phase assigns a fresh Timer, and the cancel
     * paths stop the current one.
     */
    public Timer pollTimer;
    public Context context;
    Activity activity;
    private TwilioClient callManager;

    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Passed to setCancelled on most API requests here; ping inverts it while a call is connected.
     */
    public boolean debugMode;

    String baseUrl;

    public Placeholder currentChoice;
    public Place confirmedProvider;

    /**
     * Voice-call CallLogEntry items gathered for the Finished report; cleared by startRequest.
     */
    public ArrayList callRecords;
    public String requestId;
    /**
     * Epoch milliseconds at which the voice call started; zero means finishCall logs no voice leg.
     */
    public long callStartTime;

    /**
     * CallLogItem items for video legs; a non-empty list makes startCall use VideoAgain instead of
     * StartVideoProcess.
     */
    public ArrayList videoRecords;
    public long videoStartTime;
    Timer hangupTimer;
    public String userKey;
    public TextSession textSession;
    public ChatSession callSession;
    public ChatSession videoSession;

    private boolean flagReady = false;
    public boolean flagStopped = false;
    /**
     * Epoch milliseconds of the last engine action, compared with the clock by checkCallEngine and
     * checkVideoEngine; the start methods set it to zero.
     */
    public long lastActionTime;

    public MtSessionManager requestHelper;
    public MtManager dialogHelper;
    ConversationListener lastRenderer;

    VideoClient twilioSetup;
    AccessManager accessManager;
    TwilioConversationsClient conversationsClient;
    Conversation conversation;
    LocalMedia localMedia;
    public CameraCapturer cameraCapturer;

    OutgoingInvite outgoingInvite;
    public ConversationListener localRenderer;
    public VideoCallFragment videoView;

    ArrayList itemList = new ArrayList<>();

    /**
     * With a null eventListener only the tracker and crash handler are set, and every other field
     * stays unset.
     */
    public void init(WeyiConnectionCallback eventListener,
                     Context context,
                     Activity activity) {
        // The cast requires the application object to be an AnalyticsApplication; logError later
        // sends its hits through this tracker.
        this.tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        // The current default handler is passed into the new CrashReporter, which hands on past
        // one installed by an earlier call rather than wrapping it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));
        if (eventListener != null) {

            this.eventListener = eventListener;
            this.currentChoice = null;
            this.state = CallState.NotStarted;
            this.requests = new ArrayList();
            this.connectionInstance = this;

            this.activity = activity;
            this.context = context;

            lastActionTime = 0;
        }

    }

    /**
     * The first call creates the text session and starts it at baseUrl; later calls only swap its
     * listener, so the running session is kept.
     */
    public void setTextSessionListener(TextSessionListener listener) {
        if (textSession == null) {
            textSession = new TextSession(context, activity, listener);
            textSession.startSession(baseUrl);
        } else {
            textSession.listener = listener;
        }
    }

    /**
     * Returns true only when a voice connection exists to mute; otherwise nothing changes and
     * false is returned.
     */
    public boolean setMuted(boolean isMuted) {
        boolean value = false;

        if (callManager != null) {
            if (callManager.connection != null) {

                callManager.connection.setMuted(isMuted);
                value = true;
            }
        }

        return value;
    }

    String logTag = "WEYITWilio";

    public void onCreate() {
        super.onCreate();
        FileLogger.getInstance().log((logTag + ": onCreate()1 executed"), 'd', "Weyi-WeyiConnection.", false);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.getInstance().log((logTag + ": onStartCommand()1 executed"), 'd', "Weyi-WeyiConnection.", false);
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        super.onDestroy();
        FileLogger.getInstance().log((logTag + ": onDestroy()1 executed"), 'd', "Weyi-WeyiConnection.", false);
    }

    /**
     * Clearing requestHelper on each bind makes the next getRequestHelper build a new
     * MtSessionManager for the new caller's fragment.
     */
    public IBinder onBind(Intent intent) {

        requestHelper = null;

        return binder;
    }

    /**
     * Resets per-request state only from NotStarted; in any other state it just logs and returns,
     * so a repeated call changes nothing.
     */
    public void startRequest() {

        if (this.state != CallState.NotStarted) {
            FileLogger.getInstance().log("Connection: A request is on the way...", 'i', "Weyi-WeyiConnection.", false);
        } else {
            this.state = CallState.Waiting;
            this.requests.clear();
            this.pollTimer = new Timer();

            if (callRecords == null) {
                callRecords = new ArrayList<CallLogEntry>();
            } else {
                callRecords.clear();
            }

            if (videoRecords == null) {
                videoRecords = new ArrayList<CallLogItem>();
            } else {
                videoRecords.clear();
            }


            if (hangupTimer != null) {
                hangupTimer.cancel();
            }

            // The reference is dropped without endSession, so the next setTextSessionListener creates and
            // starts a new session.
            textSession = null;
        }

    }

    /**
     * Shows a progress dialog, then POSTs the language id, situation id and free text; the dialog
     * is passed to RequestServiceCallback together with this connection.
     */
    public void submitHelpRequest(int languageId, int situationId, String additionalInfo) {
        final AlertFinishDialog dialog = new AlertFinishDialog();
        // The cast requires the activity to be a FragmentActivity; commitAllowingStateLoss lets
        // the dialog be added even after the activity has saved its state.
        FragmentManager fm = ((FragmentActivity) activity)
                .getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(dialog, "progress");
        ft.commitAllowingStateLoss();

        JSONObject payload = new JSONObject();
        try {
            payload.put("NeedHelpLanguageId", languageId);
            payload.put("RequestSituationCodeId", situationId);
            payload.put("AdditionalInfo", additionalInfo);
        } catch (JSONException ex) {
            // If the body cannot be built, the request is not sent and the listener hears that
            // there are no providers.
            eventListener.onNoProviders();
            logError(ex, null, false, false);
            return;
        }

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new RequestServiceCallback(this, dialog),
                HttpMethod.POST, "Client/Request", false);
        requestTask.setJsonBody(payload);
        requestTask.setCancelled(debugMode);

        requestTask.execute();

    }

    /**
     * Schedules PollTimerTask2 every 3000 ms with no initial delay, so the first run is immediate;
     * cancelling pollTimer stops it.
     */
    final void startWaitingPoll() {
        this.state = CallState.Waiting;
        this.pollTimer = new Timer();
        this.pollTimer.schedule(new PollTimerTask2(this), 0, 3000);
    }

    /**
     * Collects every provider poll task issued by requestProviders.
     */
    ArrayList pendingRequests;

    int providerCount = 0;

    /**
     * Asks the server for providers beyond those already known: with 2 entries in requests, the
     * URL ends with CurrentProviderCnt=2.
     */
    final void requestProviders() {

        if (this.requests == null) {
            this.requests = new ArrayList();
        }

        this.providerCount = requests.size();

        String url = baseUrl + "Client/Request/Provider?CurrentProviderCnt="
                + Integer.toString(providerCount);

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new ProviderInfoListener(this),
                HttpMethod.GET, url, true);

        requestTask.setCancelled(debugMode);
        requestTask.execute();

        if (pendingRequests == null) {
            pendingRequests = new ArrayList();
        }
        pendingRequests.add(requestTask);
    }

    /**
     * Returns null when the text is not valid Base64 (the exception is logged) or when
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap decodeImage(String strBase64) {

        Bitmap b = null;
        try {

            byte[] decodedString = Base64.decode(strBase64, Base64.DEFAULT);
            b = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);

        } catch (Exception ex) {
            logError(ex, null, false, false);
        }

        return b;
    }

    /**
     * Linear scan of requests by Place id; a null or empty list gives false, and each element must
     * be a Place or the cast throws.
     */
    boolean hasRequestWithId(int id) {

        if (requests != null) {

            if (requests.size() == 0)
                return false;

            for (Iterator localIter = requests.iterator(); localIter.hasNext(); ) {
                Place provider = (Place) localIter.next();
                if (provider.id == id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the first confirmation takes effect: state becomes Confirmed before the POST is sent,
     * so a second confirmation is ignored even before the server answers.
     */
    public void confirmProvider(Place place) {

        if (this.state != CallState.Confirmed) {

            int id = place.id;
            this.state = CallState.Confirmed;

            String url = baseUrl + "Client/Request/Confirm/" + Integer.toString(id);
            // Provider polling stops once a provider has been chosen.
            if (pollTimer != null) {
                pollTimer.cancel();
            }

            this.confirmedProvider = place;

            ApiRequestTask requestTask = new ApiRequestTask(context, activity, new AcceptProviderListener(this, place),
                    HttpMethod.POST, url, true);
            requestTask.execute();

        }
    }

    /**
     * Routes audio to the headset when one is wired in, else to the speakerphone, but only when a
     * client, a visible video view, a conversation and the Connected state are all present.
     */
    private void updateAudioOutput() {
        if (conversationsClient != null) {
            if (videoView != null && videoView.isVisible()) {
                if (conversation != null) {
                    if (state == CallState.Connected) {
                        AudioManager audioManager = (AudioManager) activity
                                .getSystemService(Context.AUDIO_SERVICE);

                        if (!audioManager.isWiredHeadsetOn()) {
                            conversationsClient
                                    .setAudioOutput(AudioOutput.SPEAKERPHONE);
                        } else {
                            conversationsClient.setAudioOutput(AudioOutput.HEADSET);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates audio routing, then POSTs Client/Ping. In debug mode the cancelled flag is false
     * only while Connected (setCancelled(!true)) and true otherwise; outside debug mode it is
     * always false.
     */
    public void ping() {

        updateAudioOutput();
        String url = baseUrl + "Client/Ping";

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new PingListener(this), HttpMethod.POST, url, true);

        if (debugMode) {

            if (this.state == CallState.Connected) {
                requestTask.setCancelled(!debugMode);
            } else {
                requestTask.setCancelled(debugMode);
            }
        } else {
            requestTask.setCancelled(debugMode);
        }

        requestTask.execute();
    }

    /**
     * Video path: refuses while Calling or Connected, then stops polling and fails at once if any
     * of the three video objects is missing.
     */
    public void startCall() {
        if ((this.state == CallState.Calling) || (this.state == CallState.Connected)) {
            FileLogger.getInstance().log("Connection: Phone is Busy, please finish current call...", 'i', "Weyi-WeyiConnection.", false);
        } else {

            if (pollTimer != null) {
                pollTimer.cancel();
            }

            // Set before the checks so that failCall moves the state straight from Calling to
            // CallFail.
            this.state = CallState.Calling;

            if (this.twilioSetup == null) {
                //TWILIO SETUP FAILED
                failCall();
            } else if (this.accessManager == null) {
                //ACCESS MANAGER FAILED
                failCall();
            } else if (this.conversationsClient == null) {
                //CONVERSATIONS CLIENT FAILED
                failCall();
            } else {
                // Earlier video entries in this request select VideoAgain; with none, the first
                // video process is started.
                if ((this.videoRecords != null) && (this.videoRecords.size() > 0)) {
                    requestVideoAgain();
                } else {
                    startVideoProcess();
                }
            }
        }
    }

    /**
     * Clears lastActionTime and POSTs VideoAgain, answered through CallAgainListener.
     */
    private void requestVideoAgain() {

        this.lastActionTime = 0;
        String url = baseUrl + "Client/Request/VideoAgain";

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new CallAgainListener(this), HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    /**
     * Clears lastActionTime and POSTs StartVideoProcess, answered through StartCallListener.
     */
    private void startVideoProcess() {

        this.lastActionTime = 0;
        String url = baseUrl + "Client/Request/StartVideoProcess";

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new StartCallListener(this), HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }


    /**
     * A gap of more than 30000 ms since lastActionTime stops the poll and fails the call. A zero
     * lastActionTime counts as timed out, because the gap is then the whole clock value. The
     * VideoEngineAccounts request is sent in both cases.
     */
    final void checkVideoEngine() {
        if ((System.currentTimeMillis() - lastActionTime) <= 30000) {
            //not timed out
        } else {
            //timed out
            pollTimer.cancel();
            failCall();
            lastActionTime = 0;
        }
        String url = baseUrl + "Client/Request/VideoEngineAccounts";
        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new CallEngineAccountsListener(this),
                HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    /**
     * Without a userKey the call fails outright; with one, the listener is told that the confirmed
     * provider rejected the request.
     */
    final void onRequestFailed() {
        if (userKey == null) {
            failCall();
        } else {
            eventListener.onProviderRejected(confirmedProvider);
        }
    }


    private LocalMedia.Listener createLocalMediaListener() {
        return new LocalMediaForwarder(this);
    }

    private CapturerErrorListener createCapturerErrorListener() {
        return new CameraErrorLogger(this);
    }


    /**
     * Each call builds a new listener bound to this connection, as do the other factory methods
     * here.
     */
    final Conversation.Listener createConversationListener() {
        return new ConversationEventListener(this);
    }

    final Participant.Listener createParticipantListener() {
        return new ParticipantTrackListener(this);
    }

    /**
     * Invites the single userKey with a front-camera video track. The invite is sent only if the
     * client is already listening. Otherwise the client is rebuilt while the access manager is
     * still valid, or the whole setup is rebuilt when the access manager is missing or expired.
     */
    public void startVideo(VideoCallFragment container) {
        Set<String> invitees = new HashSet<>();

        invitees.add(this.userKey);

        this.videoView = container;

        // videoView is also kept as lastRenderer.
        lastRenderer = videoView;

        /*
         * Create a VideoCapturer instance from the front camera
         */
        cameraCapturer = CameraCapturer.create(context,
                CameraCapturer.CameraSource.CAMERA_SOURCE_FRONT_CAMERA, createCapturerErrorListener());
        /*
         * Add a local video track from the camera capturer
         */
        this.localMedia = new LocalMedia(createLocalMediaListener());
        LocalVideoTrack localVideoTrack = new LocalVideoTrack(this.cameraCapturer);
        this.localMedia.addLocalVideoTrack(localVideoTrack);

        /*
         * If the client is listening, invite the participant; otherwise
         * recreate the client from a still valid access manager, or set up
         * the access manager again
         */

        if (conversationsClient != null && conversationsClient.isListening()) {
            this.outgoingInvite =
                    conversationsClient.inviteToConversation(invitees,
                            this.localMedia, new ConnectConversationCallback(this));
        } else if (accessManager != null && !accessManager.isExpired()) {

            // Takes the setup's access manager in place of the one just checked.
            accessManager = twilioSetup.accessManager;

            if (conversationsClient != null) {
                // The old client is detached from its listener before it is replaced.
                conversationsClient.setListener(null);
                conversationsClient = null;
            }

            conversationsClient =
                    twilioSetup.createConversationsClient(new ConnectionClientListener(this));

            conversationsClient.listen();
        } else {
            Log.i(logTag, "Access manager failed ,recreate");

            // A new VideoClient is set up with a ClientInitHandler, and its initialisation result
            // returns through that handler.
            twilioSetup = new VideoClient(context, activity, new ClientInitHandler(this));
            twilioSetup.initConversations();
        }
    }

    /**
     * Voice path with the same busy guard as startCall; one TwilioClient is reused across calls
     * and re-initialised each time with a DeviceSetupListener.
     */
    public void startVoiceCall() {

        if ((this.state == CallState.Calling) || (this.state == CallState.Connected)) {
            FileLogger.getInstance().log("Connection: Phone is Busy, please finish current call...", 'i', "Weyi-WeyiConnection.", false);
        } else {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            this.state = CallState.Calling;
            if (callManager == null) {
                callManager = new TwilioClient();
            }

            callManager.init(context, new DeviceSetupListener(this));
        }
    }

    /**
     * Voice counterpart of startVideoProcess: clears lastActionTime and POSTs StartCallProcess,
     * answered through StartCallCallback.
     */
    final void startCallProcess() {

        this.lastActionTime = 0;
        String url = baseUrl + "Client/Request/StartCallProcess";

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new StartCallCallback(this),
                HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    /**
     * Voice counterpart of requestVideoAgain, answered through CallAgainCallback.
     */
    final void callAgain() {
        this.lastActionTime = 0;
        String url = baseUrl + "Client/Request/CallAgain";

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new CallAgainCallback(this),
                HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    /**
     * Marks CallFail and reports the connection closed; it cancels no timer, so callers that poll
     * stop pollTimer themselves.
     */
    final void failCall() {

        this.state = CallState.CallFail;
        eventListener.onConnectionClosed(this);
    }

    /**
     * Same 30-second rule as checkVideoEngine, applied to the voice call engine;
     * CallEngineAccounts is requested whether or not the call timed out.
     */
    final void checkCallEngine() {

        if ((System.currentTimeMillis() - lastActionTime) <= 30000) {
            //not timed out
        } else {

            //timed out
            pollTimer.cancel();
            failCall();
            lastActionTime = 0;
        }
        String url = baseUrl + "Client/Request/CallEngineAccounts";
        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new GetCallEngineAccountsCallback(this),
                HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    final void notifyCalling() {
        String url = baseUrl + "Client/Request/Calling";

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new SendCallingCallback(this),
                HttpMethod.POST, url, true);

        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    /**
     * Reports the end of a video leg, with VideoSuccessful set to Y or N from the flag.
     */
    final void videoDisconnected(boolean isSuccessful) {
        String url;
        if (isSuccessful) {
            url = baseUrl + "Client/Request/VideoDisconnected?VideoSuccessful=Y";
        } else {
            url = baseUrl + "Client/Request/VideoDisconnected?VideoSuccessful=N";
        }

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new SendDisconnectedCallback(this),
                HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }

    /**
     * Reports the end of a voice leg, with CallSuccessful set to Y or N from the flag.
     */
    final void callDisconnected(boolean isSuccessful) {

        String url;
        if (isSuccessful) {
            url = baseUrl + "Client/Request/CallDisconnected?CallSuccessful=Y";
        } else {
            url = baseUrl + "Client/Request/CallDisconnected?CallSuccessful=N";
        }

        ApiRequestTask requestTask = new ApiRequestTask(context, activity, new SendDisconnectNotifyCallback(this),
                HttpMethod.POST, url, true);
        requestTask.setCancelled(debugMode);
        requestTask.execute();
    }


    /**
     * Built by a field initialiser, so it exists as soon as the service object is constructed,
     * before init.
     */
    TwilioConversationsClient.Listener conversationsListener = new InvitesListener(this);

    /**
     * callManager must already exist, since startVoiceCall creates it; without a device nothing is
     * connected and the state stays Calling.
     */
    final void startAudioCall() {

        if (this.userKey == null) {
            failCall();
        } else {
            if (callManager.hasDevice() == true) {
                callManager.connect(userKey, new ConnectionStateListener(this));
            }
        }
    }


    /**
     * Only while Connected: runs ConnectionTimeoutTask in a new pollTimer every 2000 ms, starting
     * after 2000 ms.
     */
    public void startHangupPoll() {
        if (state != CallState.Connected) {
            Log.i("Connection", "You can not hangup since you are not in a call...");
        } else {
            pollTimer = new Timer();
            pollTimer.schedule(new ConnectionTimeoutTask(this), 2000, 2000);
        }
    }

    /**
     * Ends the voice connection if there is one, then disconnects the video conversation, or
     * cancels a pending outgoing invite when no conversation exists yet.
     */
    final void disconnectCall() {

        if (callManager != null) {
            callManager.disconnect();
        }

        if (conversation != null) {
            conversation.disconnect();
        } else if (outgoingInvite != null) {
            outgoingInvite.cancel();
        }
    }

    /**
     * Local teardown without the Finished report: it logs no durations and posts nothing, then
     * goes straight to the rating flow.
     */
    final void stopAllCalls() {

        state = CallState.Finish;

        if (pollTimer != null)
            pollTimer.cancel();

        if (hangupTimer != null) {
            hangupTimer.cancel();
            hangupTimer = null;
        }

        if (callManager != null) {
            callManager.disconnect();

            if (callManager.device != null) {
                callManager.device.disconnectAll();
            }
        }

        if (textSession != null) {
            textSession.endSession();
            textSession = null;
        }

        showRating();
    }

    /**
     * Stops the timers and the voice device, adds a log entry for each running voice or video leg,
     * then POSTs Client/Request/Finished with per-leg details and totals.
     */
    public void finishCall() {

        state = CallState.Finish;

        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (hangupTimer != null) {
            hangupTimer.cancel();
            hangupTimer = null;
        }

        if (callManager != null) {
            callManager.disconnect();

            if (callManager.device != null) {
                callManager.device.disconnectAll();
            }
        }

        if (callStartTime != 0) {

            CallLogEntry entry = new CallLogEntry(this);

            Date startDate = new Date(callStartTime);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The UTC zone must be set here, or the literal Z suffix would label local time.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String startUtc = formatter.format(startDate);
            long currentTime = System.currentTimeMillis();

            Date endDate = new Date(currentTime);
            String endUtc = formatter.format(endDate);

            entry.startTime = startUtc;
            entry.endTime = endUtc;
            // Duration in seconds as a double: 90500 ms elapsed gives 90.5.
            entry.durationSeconds = (currentTime - callStartTime) / 1000.0;
            entry.sessionId = requestId;
            entry.reason = "";
            entry.completed = true;

            if (callRecords != null) {
                callRecords.add(entry);
            } else {
                callRecords = new ArrayList<CallLogEntry>();
                callRecords.add(entry);
            }
        }

        if (videoStartTime != 0) {

            CallLogItem entry = new CallLogItem(this);

            Date startDate = new Date(videoStartTime);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String startUtc = formatter.format(startDate);
            long currentTime = System.currentTimeMillis();

            Date endDate = new Date(currentTime);
            String endUtc = formatter.format(endDate);

            entry.startTime = startUtc;
            entry.endTime = endUtc;
            entry.durationSeconds = (currentTime - videoStartTime) / 1000.0;
            entry.sessionId = requestId;
            entry.reason = "";
            entry.completed = true;

            if (videoRecords != null) {
                videoRecords.add(entry);
            } else {
                videoRecords = new ArrayList<CallLogItem>();
                videoRecords.add(entry);
            }
        }

        JSONArray calls = new JSONArray();
        JSONArray videos = new JSONArray();

        boolean isSuccessful = false;
        double totalTime = 0;

        // When both lists are empty no legs are written and TotalTime stays 0, so only an open
        // text session can make IsSuccessful true.
        if (((callRecords == null) || (callRecords.size() == 0)) && ((videoRecords == null) || (videoRecords.size() == 0))) {

        } else {

            if ((callRecords != null) && (callRecords.size() > 0)) {

                // isSuccessful becomes true as soon as any entry is marked completed.
                isSuccessful = false;
                totalTime = 0;
                for (Iterator localIter = callRecords.iterator(); localIter.hasNext(); ) {
                    CallLogEntry entry = (CallLogEntry) localIter.next();

                    if (entry.completed == true)
                        isSuccessful = true;

                    JSONObject call = new JSONObject();

                    try {

                        call.put("StartTime_Utc", entry.startTime);
                        call.put("EndTime_Utc", entry.endTime);
                        call.put("CallTime", entry.durationSeconds);
                        call.put("IsSuccessful", true);
                        call.put("AdditionalInfo", entry.reason);
                        call.put("ThirdPartyCallId", entry.sessionId);
                        totalTime = totalTime + entry.durationSeconds;

                    } catch (JSONException ex) {

                        // A failed put is logged, and the partly filled object is still appended.
                        logError(ex, null, false, false);
                    }
                    calls.put(call);
                }
            }

            if ((videoRecords != null) && (videoRecords.size() > 0)) {
                for (Iterator localIter = videoRecords.iterator(); localIter.hasNext(); ) {
                    CallLogItem video = (CallLogItem) localIter.next();

                    if (video.completed == true)
                        isSuccessful = true;

                    JSONObject videoItem = new JSONObject();

                    try {

                        videoItem.put("StartTime_Utc", video.startTime);
                        videoItem.put("EndTime_Utc", video.endTime);
                        videoItem.put("CallTime", video.durationSeconds);
                        videoItem.put("IsSuccessful", true);
                        videoItem.put("AdditionalInfo", video.reason);
                        videoItem.put("ThirdPartyCallId", video.sessionId);

                        // totalTime adds up both lists: calls of 30.0 and 12.5 s plus a 20.0 s
                        // video give 62.5.
                        totalTime = totalTime + video.durationSeconds;

                    } catch (JSONException ex) {

                        logError(ex, null, false, false);
                    }
                    videos.put(videoItem);
                }
            }
        }
        // An open text session marks the request successful even with no call or video; it is
        // ended and dropped before the report is sent.
        if (textSession != null) {

            textSession.endSession();

            textSession = null;
            isSuccessful = true;
        }

        JSONObject finishData = new JSONObject();

        try {

            finishData.put("TotalTime", totalTime);
            finishData.put("IsSuccessful", isSuccessful);

            // The Calls and Videos keys are left out entirely when their arrays are empty.
            if (calls.length() > 0) {
                finishData.put("Calls", calls);
            }

            if (videos.length() > 0) {
                finishData.put("Videos", videos);
            }
        } catch (JSONException ex) {
            logError(ex, null, false, false);
        }

        String url = baseUrl + "Client/Request/Finished";
        ApiRequestTask requestTask = new ApiRequestTask(context,
                activity, new FinishAllListener(this), HttpMethod.POST, url, true);
        requestTask.setJsonBody(finishData);

        requestTask.execute();
    }

    /**
     * Loads the evaluation questions; RatingListener receives this connection and the summary to
     * continue the rating flow.
     */
    final void showRating() {

        FileLogger.getInstance().log("WEYIConnection: rating after finishall", 'i', "Weyi-HomeActivity...", false);
        RatingSummary ratingSummary = new RatingSummary(context, activity);
        ratingSummary.loadEvalQuestions(new RatingListener(this, ratingSummary));
    }

    /**
     * Outside Waiting this becomes a normal finishCall with its report. While Waiting it stops the
     * timers and any voice device, shows a progress dialog and POSTs Client/RequestCancel, handled
     * by CancelAllListener.
     */
    public void cancelRequest() {

        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (this.state != CallState.Waiting) {

            finishCall();

        } else {

            if (hangupTimer != null) {
                hangupTimer.cancel();
                hangupTimer = null;
            }

            // disconnectAll is reached only when a device exists.
            if ((callManager != null) && (callManager.device != null)) {
                callManager.disconnect();
                callManager.device.disconnectAll();

            }

            String url = baseUrl + "Client/RequestCancel";
            final AlertFinishDialog dialog = new AlertFinishDialog();
            FragmentManager fm = ((FragmentActivity) activity)
                    .getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(dialog, "progress");
            ft.commitAllowingStateLoss();

            ApiRequestTask requestTask = new ApiRequestTask(context,
                    activity, new CancelAllListener(this, dialog),
                    HttpMethod.POST, url, true);

            requestTask.setCancelled(debugMode);
            requestTask.execute();
        }
    }

    /**
     * Lazily creates one MtSessionManager bound to the first parent fragment; later parents are
     * ignored, and a null listener keeps the current one.
     */
    public MtSessionManager getRequestHelper(final SessionCallbacks listener, ChatFragment parent) {

        if (requestHelper == null) {

            requestHelper = new MtSessionManager(context, activity, parent);
        }

        if (listener != null) {
            requestHelper.setListener(listener);
        }

        return requestHelper;
    }

    /**
     * Same lazy rule for MtManager: the first parent is kept, and only a non-null listener
     * replaces the current one.
     */
    public MtManager getDialogHelper(TextBlockListener listener, TextChatFragment parent) {
        if (dialogHelper == null) {
            dialogHelper = new MtManager(context, activity, parent);
        }

        if (listener != null) {
            dialogHelper.setListener(listener);
        }

        return dialogHelper;
    }

    /**
     * Lazily creates the call ChatSession, attaching its parent with setSession only on creation.
     */
    public ChatSession getCallSession(DptManagerListener listener, DptTextListFragment parent) {

        if (callSession == null) {
            callSession = new ChatSession(context, activity);
            callSession.setSession(parent);
        }

        if (listener != null) {
            callSession.setListener(listener);
        }

        return callSession;
    }

    /**
     * Like getCallSession, but the parent is applied with setConfig and the result is kept in
     * videoSession.
     */
    public ChatSession getVideoSession(DptManagerListener listener, TextChatDialogFragment parent) {
        if (videoSession == null) {
            videoSession = new ChatSession(context, activity);
            videoSession.setConfig(parent);
        }

        if (listener != null) {
            videoSession.setListener(listener);
        }

        return videoSession;
    }

    /**
     * Writes one of three file-log forms. Blank additionalInfo (null, empty or a single space)
     * logs ex.getMessage(). Otherwise withMessage chooses the info alone or the message followed
     * by the info.
     */
    final void logError(Exception ex, String additionalInfo, boolean withMessage, boolean isFatal) {

        String message = "";
        if ((additionalInfo == null) || (additionalInfo.equalsIgnoreCase(""))
                || (additionalInfo.equalsIgnoreCase(" "))) {
            message = ErrorFormatter.format(Thread.currentThread().getName(), ex);
            FileLogger.getInstance().log(message + ": " + ex.getMessage(), 'e', "Weyi-WeyiConnection.", true);

        } else {

            if (!withMessage) {
                message = ErrorFormatter.format(Thread.currentThread().getName(), ex);
                FileLogger.getInstance().log(message + ": " + additionalInfo, 'e', "Weyi-WeyiConnection.", true);
            } else {
                message = ErrorFormatter.format(Thread.currentThread().getName(), ex);
                FileLogger.getInstance().log(message + ": " + ex.getMessage() + "\n(CONT): " + additionalInfo, 'e', "Weyi-WeyiConnection.", true);
            }
        }

        // Sent on every path, so tracker must already have been set by init.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(
                ErrorFormatter.format(Thread.currentThread().getName(), ex)).setFatal(isFatal).build());

    }

}
