/*
 * A full-screen dialog fragment that runs one text chat session. It builds a black, title-less
 * dialog, inflates the chat layout, attaches small listener objects that each receive this
 * fragment, and shows message bubbles through a ChatAdapter. Session callbacks such as
 * onRequestAccepted, showWaiting or onNewMessage do their UI work by posting a Runnable through
 * getActivity().runOnUiThread, and some of them first check that the activity is still attached. A
 * photo from the camera or gallery returns through onActivityResult and goes to a crop step. After
 * the crop it is rotated, PNG-encoded to base 64, added to the session's current text block and
 * inflated into the last bubble. The static connection supplies a fresh ChatSession on reconnect,
 * closeChat dismisses the dialog and stops its timers, and the instance is retained across
 * configuration changes.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevex.weyiandroid.adapters.ChatAdapter;
import com.galtevex.weyiandroid.adapters.RatingAdapter;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.TextBlock2;
import com.galtevex.weyiandroid.libs.ChatSession;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.logging.CameraCapture;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.libs.ImageRef;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;
import com.galtevex.weyiandroid.widgets.quarterView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained dialog fragment; its helper listeners and runnables are each constructed with this
 * instance, which is why many fields and methods are package-visible rather than private.
 */
public class TextChatDialogFragment extends DialogFragment {

	// ----------
	// Constants
	// ----------
	private final int cameraRequestCode = 1;
	/**
	 * onActivityResult compares requestCode with these two values to tell a camera capture from a
	 * gallery pick; crop results are matched against CropImage.REQUEST_CROP instead. Both intents
	 * are started through the hosting activity.
	 */
	private final int galleryRequestCode = 2;

	// ---------------
	// Layout objects
	// ---------------
	private EditText chatText; // Text line edit

	private Button enterButton;
	Button pendingRequestButton;
	Button pendingRequestFinishedButton;

	LinearLayout enterTextLayout;
	LinearLayout pendingRequestLayout;

	private ImageButton closeButton;
	ImageButton optionsArrowButton; // Arrow

	ImageButton cameraButton; // Camera
	ImageButton galleryButton; // Gallery
	ImageButton microphoneButton; // Microphone
	private ImageButton chatCloseButton; // Close

	private TextView cameraLabel; // Camera Label
	private TextView galleryLabel; // Gallery label
	private TextView microLabel; // Microphone label
	TextView audioRecordText; // Audio record label
	private TextView pendingRequestText;

	Button fromButton;
	Button toButton;
	Button internetIssueButton;

	RelativeLayout audioRecordView;
	RelativeLayout applicationStatusView;

	/**
	 * Its visibility is the state of the options menu: onArrowClick shows it only when it is
	 * INVISIBLE and hides it in every other case.
	 */
	quarterView optionsView; // Holder for all menu objects

	LinearLayout iconButtonLayout;
	LinearLayout iconTextLayout;

	RelativeLayout microphoneLayout;

	// Volume meter levels
	View volumeMeterLevel1;
	View volumeMeterLevel2;
	View volumeMeterLevel3;
	View volumeMeterLevel4;
	View volumeMeterLevel5;
	View volumeMeterLevel6;

	/**
	 * Set in onCreateView. initViews skips every view lookup while it is null, and hideKeyboard
	 * and onActivityResult dereference it directly, so they need the view to exist.
	 */
	View rootView; // Container

	// ---------
	// Fragment
	// ---------
	public MainHomeActivity mainActivity;
	public Context context;

	// ---------
	// Chat Panel
	// ---------
	private ImageViewDialogFragment imageDialog;
	private TextFragment textDialog;
	ChatAdapter chatAdapter;
	/**
	 * Replaced by reconnect with a new session from the static connection; most chat actions
	 * (closeChat, resendLast, addSuccessStatus) assume it is non-null.
	 */
	public ChatSession chatSession;
	RatingAdapter messageAdapter;
	SelectLanguageFragment chatController;
	/**
	 * When set, closeChat marks it refreshable and stops only the poll timer; when null, closeChat
	 * goes through cancelTimers instead.
	 */
	public DptTextListFragment chatPanel;
	ListView ratingListView;
	ListView bubbleListView;

	// ---------------------
	// Chat panel variables
	// ---------------------
	TextChatDialogFragment self;
	double imageScale;
	int unreadCount = 0;
	/**
	 * Raw list of checked evaluation answers. resendPending posts it to the session and closeChat
	 * clears it after dismissing the dialog.
	 */
	public ArrayList selectedItems = new ArrayList();
	/**
	 * JSON for the current text block. reloadChat reads its "TextBlockId" on the disconnected
	 * path, so it must be assigned before that path runs.
	 */
	public JSONObject textBlock;
	/**
	 * When non-null, addSuccessStatus uses it as the thumbnail of the single status item.
	 */
	Bitmap overlayBitmap;
	private long startTime;
	private String fragmentTag = "DialogFragment~";
	private String activityTag = "DPTTextActivity";

	// --------------
	// Session state
	// --------------
	// NOTE: needsReconnect is used to avoid reconnect on first fragment
	// creation
	public boolean needsReconnect = true;

	// -----------
	// State Flags
	// -----------
	boolean hasChanges = false;
	/**
	 * Decoded in initViews and used as the preview image of the status item.
	 */
	Bitmap logoBitmap;

	// --------------------------
	// Application stored objects
	// --------------------------
	public static WeyiConnection connection;
	private CustomerPrefs contextHelper;
	/**
	 * Set in onCreate and used by logError, so logging an error before onCreate has run would
	 * fail.
	 */
	private com.google.android.gms.analytics.Tracker analyticsTracker;

	// -----------
	// Camera/Gallery
	// -----------
	private AppSettings chatImageLoader;
	/**
	 * Source image for the crop step: a new empty MediaStore row for the camera, or the picked Uri
	 * for the gallery. A failed crop restarts from this same Uri.
	 */
	private Uri cameraImageUri; // Captured image Uri
	/**
	 * Empty MediaStore row created by startCrop for the crop to write into; a successful crop
	 * decodes it and a cancelled crop deletes it.
	 */
	private Uri cropOutputUri;
	/**
	 * Chooses the path in reloadChat (status item when true, fetch block data when false) and
	 * decides whether reconnect shows the waiting state.
	 */
	public Boolean isConnected = true;
	/**
	 * Records which picker was opened last: openCamera sets false and openGallery sets true.
	 */
	private boolean pickFromGallery; // Flag to check if we're picking a photo
	boolean isFromCamera = false;

	// -----------
	// Voice-to-text
	// -----------
	AudioChatFile audioRecorder;
	/**
	 * onPause stops the recorder only while this is true, then clears it.
	 */
	boolean isRecording;

	// -----------
	// Timers
	// -----------
	Timer timer;
	TimerTask timerTask;
	/**
	 * Last cropped image after scaling and rotation; cleared when a camera result arrives.
	 */
	private Bitmap pendingBitmap;
	AudioChatFile chatState = null;

	// ------------------
	// Translation values
	// ------------------
	boolean isTranslating = false;

	// ----------------
	// Timers / Liseners
	// ----------------
	private final Handler uiHandler;
	/**
	 * Stopped with purge and cancel by both closeChat and cancelTimers. A cancelled
	 * java.util.Timer cannot schedule again, so restarting polling needs a new Timer.
	 */
	Timer pollTimer;

	int tickCount;

	Timer retryTimer;
	TimerTask retryTimerTask;

	// ----------
	// Volume
	// ----------
	int audioRecordSeconds;
	int audioRecordLevel;
	/**
	 * Rotation read from the picked or captured image, applied once the crop finishes; reset to 0
	 * when a failed crop is restarted.
	 */
	private int imageRotation;
	private String imagePath;
	/**
	 * Created in onCreate and made non-cancelable, so the back key cannot dismiss it.
	 */
	AlertFinishDialog loadingDialog;

	/**
	 * The handler is built once per instance; because the fragment is retained, the same handler
	 * stays with it across activity recreation.
	 */
	public TextChatDialogFragment() {
		uiHandler = new ActivityMessageHandler(this);
	}

	/**
	 * Builds a bare full-screen Dialog around an empty RelativeLayout with a black background and
	 * no title. DialogFragment later replaces that content with the view returned by onCreateView.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RelativeLayout rootLayout = new RelativeLayout(getActivity());
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootLayout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The same flip animation is set again on the activity window in onCreateView.
		dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;

		dialog.setOnKeyListener(new BackKeyListener2(this));
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs once per retained instance, so the tracker, crash handler and loading dialog are
		// not rebuilt on rotation.
		super.onCreate(savedInstanceState);

		// Analytics implementation
		analyticsTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
		// Wraps whatever handler is the current default and passes it along, except an earlier
		// CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
		// The screen name is the two tags joined, "DialogFragment~DPTTextActivity".
		analyticsTracker.setScreenName(fragmentTag + activityTag);
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Loading dialog
		loadingDialog = new AlertFinishDialog();
		loadingDialog.setCancelable(false);

		// Self reference handed to the helper classes
		self = this;

		// Keeps fields such as the adapter, session and timers across configuration changes; this
		// is why initViews reuses a chatAdapter that already exists.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
		// attachToRoot is false because DialogFragment places the returned view into the dialog
		// itself.
		rootView = inflater.inflate(R.layout.dpt_activity_text_chat, container, false);

		// Init layout objects and session
		initViews();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A reconnect happens only after some caller has set needsReconnect to false, and the flag
		// is reset to true right after. The default is true, so the first resume does nothing and
		// each clearing of the flag causes exactly one reconnect.
		if (!needsReconnect) {
			reconnect();
			needsReconnect = true;
		}
	}

	/**
	 * Swaps chatSession for a new one from the static connection, shows the waiting state when
	 * connected, and then requests the language list. With a null connection the old session is
	 * kept and nothing happens.
	 */
	public void reconnect() {
		if (connection != null) {
			chatSession = connection.getVideoSession(new ChatCallbackHandler2(this), this);

			if (isConnected) {
				showWaiting();
			}

			chatSession.fetchLanguages();
		}
	}

	/**
	 * Builds a new SelectionStateHolder bound to this fragment each time it is called.
	 */
	final AudioPlaybackCallback createConnectionListener() {
		return new SelectionStateHolder(this);
	}

	/**
	 * Init layout objects
	 */
	private void initViews() {
		// When the view is recreated on a retained instance, the old bubbles are cleared before
		// the new list view is bound.
		if (chatAdapter != null) {
			chatAdapter.clear();
			refreshList();
		}

		chatImageLoader = new AppSettings(getActivity().getApplicationContext(), getActivity());
		contextHelper = new CustomerPrefs(getActivity().getApplicationContext());
		new ImageUtils();

		logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.weyi_logo_home);

		// All view lookups need both the inflated root and an attached fragment; otherwise only
		// the helpers and logo above are set up.
		if (rootView != null && isAdded()) {
			startTime = SystemClock.uptimeMillis();

			// Pending request views
			enterTextLayout = (LinearLayout) rootView.findViewById(R.id.dpt_text_enter_text_layout);
			pendingRequestLayout = (LinearLayout) rootView.findViewById(R.id.dpt_text_pending_request_layout);
			pendingRequestText = (TextView) rootView.findViewById(R.id.dpt_text_pending_request_tv);
			// The pending-request text starts empty and hidden.
			pendingRequestText.setText("");
			pendingRequestText.setVisibility(View.GONE);
			pendingRequestButton = (Button) rootView.findViewById(R.id.dpt_text_pending_request_btn);
			pendingRequestFinishedButton = (Button) rootView.findViewById(R.id.dpt_text_pending_request_finished_btn);

			// UiConfigHandler.getValueOrDefault is given the resource string, and its result
			// becomes the button label.
			pendingRequestButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.cancel_button)));
			pendingRequestFinishedButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_13)));

			pendingRequestButton.setOnClickListener(new ActionClickListener2(this));
			pendingRequestFinishedButton.setOnClickListener(new StartClickListener(this));

			optionsView = (quarterView) rootView.findViewById(R.id.dpt_text_quarterview);

			optionsArrowButton = (ImageButton) rootView.findViewById(R.id.dpt_text_options_arrow);
			iconButtonLayout = (LinearLayout) rootView.findViewById(R.id.dpt_text_icon_button_layout);
			iconTextLayout = (LinearLayout) rootView.findViewById(R.id.dpt_text_icon_text_layout);
			optionsArrowButton.setOnClickListener(new ArrowClickListener2(this));

			// Enter button
			enterButton = (Button) rootView.findViewById(R.id.dpt_text_enter_button);
			enterButton.setOnClickListener(new RetryClickListener2(this));
			// Camera button
			cameraButton = (ImageButton) rootView.findViewById(R.id.dpt_text_cameraButton);
			cameraButton.setOnClickListener(new LeftButtonClickListener(this));

			// Gallery button
			galleryButton = (ImageButton) rootView.findViewById(R.id.dpt_text_galleryButton);
			galleryButton.setOnClickListener(new RightButtonClickListener(this));

			microphoneButton = (ImageButton) rootView.findViewById(R.id.dpt_text_microphoneButton);
			microphoneLayout = (RelativeLayout) rootView.findViewById(R.id.microphoneButton_layout_boundries);

			// Close button
			chatCloseButton = (ImageButton) rootView.findViewById(R.id.dpt_text_closeButton);
			chatCloseButton.setOnClickListener(new SendClickListener(this));

			fromButton = (Button) rootView.findViewById(R.id.dpt_text_from_button);
			// Both language buttons start disabled; nothing in this method enables them.
			fromButton.setEnabled(false);
			fromButton.setOnClickListener(new CloseClickListener(this));

			toButton = (Button) rootView.findViewById(R.id.dpt_text_to_button);
			toButton.setEnabled(false);
			toButton.setOnClickListener(new DoneClickListener(this));

			audioRecordView = (RelativeLayout) rootView.findViewById(R.id.dpt_text_AudioRecordView);
			volumeMeterLevel1 = rootView.findViewById(R.id.dpt_text_volume_meter_level_1);
			volumeMeterLevel2 = rootView.findViewById(R.id.dpt_text_volume_meter_level_2);
			volumeMeterLevel3 = rootView.findViewById(R.id.dpt_text_volume_meter_level_3);
			volumeMeterLevel4 = rootView.findViewById(R.id.dpt_text_volume_meter_level_4);
			volumeMeterLevel5 = rootView.findViewById(R.id.dpt_text_volume_meter_level_5);
			volumeMeterLevel6 = rootView.findViewById(R.id.dpt_text_volume_meter_level_6);
			audioRecordText = (TextView) rootView.findViewById(R.id.dpt_text_audioRecordText);

			closeButton = (ImageButton) rootView.findViewById(R.id.dpt_text_close_button);
			closeButton.setOnClickListener(new BackClickListener(this));

			applicationStatusView = (RelativeLayout) rootView.findViewById(R.id.dpt_text_applicationStatusView);
			internetIssueButton = (Button) rootView.findViewById(R.id.dpt_text_InternetIssueButton);
			internetIssueButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.network_issue_alert)));
			// The network-issue banner and its button start hidden.
			applicationStatusView.setVisibility(View.GONE);
			internetIssueButton.setVisibility(View.GONE);

			initLabels();
			initMicrophoneTouch();

			// The icon rows of the options menu start hidden.
			iconButtonLayout.setVisibility(View.GONE);
			iconTextLayout.setVisibility(View.GONE);

			// Set up message list and adapter
			if (chatAdapter == null) {
				// Created only once per retained instance, so the data set observer is also
				// registered only once.
				chatAdapter = new ChatAdapter(getActivity().getApplicationContext(), R.layout.dpt_activity_text_chat, null, null, this);
				chatAdapter.registerDataSetObserver(new AdapterChangeObserver(this));
			}

			// Posts a notify to the adapter on the UI thread; it runs after this method returns,
			// once the list view below has been bound.
			refreshList();

			bubbleListView = (ListView) rootView.findViewById(R.id.dpt_text_translation_bubble);
			bubbleListView.setDivider(null);
			bubbleListView.setAdapter(chatAdapter);
			// Items fill from the top rather than sticking to the bottom.
			bubbleListView.setStackFromBottom(false);

			// Rating list
			ratingListView = (ListView) rootView.findViewById(R.id.rating_listview);

			// Text line input field
			chatText = (EditText) rootView.findViewById(R.id.dpt_text_chat_text);
			// Focus changes and text edits on the input line are both sent to listeners that hold
			// this fragment.
			chatText.setOnFocusChangeListener(new InputFocusListener2(this));
			chatText.addTextChangedListener(new MessageTextWatcher(this));
		}
	}

	private void initLabels() {
		cameraLabel = (TextView) rootView.findViewById(R.id.dpt_text_CameraLabel);
		galleryLabel = (TextView) rootView.findViewById(R.id.dpt_text_GalleryLabel);
		microLabel = (TextView) rootView.findViewById(R.id.dpt_text_MicroLabel);

		cameraLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_1)));
		galleryLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_2)));
		microLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_3)));

	}

	/**
	 * Init microphone button touch listener
	 */
	private void initMicrophoneTouch() {
		microphoneButton.setOnTouchListener(new MicrophoneTouchListener2(this));
	}

	/**
	 * getChildAt indexes the laid-out children, not adapter positions, so this is the last bubble
	 * only while the list starts at position 0. It returns null when fewer children than items are
	 * on screen; for example, 3 items all visible give child 2.
	 */
	final View getLastBubbleView() {
		return bubbleListView.getChildAt(chatAdapter.getCount() - 1);
	}

	// -----------------------------------------------------
	// Chat state methods
	// -----------------------------------------------------

	final void reloadChat() {
		// Nothing happens until the view exists, or once the chat was closed before the languages
		// arrived. When disconnected, textBlock must be non-null, and with a null TextBlockId only
		// the label update runs.
		if (rootView != null && getActivity() != null) {
			// The language label update is posted every time, whether or not the session is
			// connected.
			getActivity().runOnUiThread(new LanguageLabelUpdater(this));
			if (isConnected) {
				// Connected: rebuild the list as a single status item with a fresh local block.
				addSuccessStatus();
			} else {
				// Only load block data when the text block has an id
				if (!textBlock.isNull("TextBlockId")) {
					try {
						// Try to get block data if we're not connected and have a block
						chatSession.blockData(textBlock.getInt("TextBlockId"));
						showEndedState();
					} catch (JSONException e) {
						// A JSON failure while reading the id falls back to the status item and
						// logs the error.
						addSuccessStatus();
						logError(e, null, false, false);
					}
				}
			}
		}
	}

	/**
	 * Posts the polling starter to the UI thread, and only while attached.
	 */
	final void showEndedState() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new PollingTimerStarter(this));
		}
	}

	private void addSuccessStatus() {
		// Both the adapter and its backing items list are cleared, so exactly one item remains
		// after addItem.
		chatAdapter.clear();

		// Reset and show a single message
		chatAdapter.items.clear();
		MessageItem item = new MessageItem("");

		// Block 0,0 feeds the status item's title and description and is passed to the listener;
		// the session's own textBlock becomes the separate block 1,1 below.
		TextBlock2 block = new TextBlock2(0, 0, chatSession);
		item.uploaded = false;
		item.statusIcon = R.drawable.status_success;
		item.preview = logoBitmap;

		if (overlayBitmap != null) {
			item.thumbnail = overlayBitmap;
		}

		item.title = block.providerText;
		item.description = block.clientText;
		item.recorder = block;

		chatAdapter.addItem(item);

		// Start a new local text block for the session
		chatSession.textBlock = new TextBlock2(1, 1, chatSession);
		// The listener is told about the status block, not about the new session block.
		chatSession.listener.onBlockUpdated(block);
	}

	/**
	 * Posts an adapter notify to the UI thread; it does nothing when detached.
	 */
	final void refreshList() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new AdapterNotifyRunnable(this));
		}
	}

	/**
	 * Same pattern as refreshList, but posts a different runnable.
	 */
	final void refreshAdapter() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new SecondAdapterNotifyRunnable(this));
		}
	}

	/**
	 * Show text view dialog to show extended text block message
	 * 
	 * @param text
	 */
	public void showTextDialog(String text) {
		// Only one text dialog is shown at a time. If the previous one is still visible, the new
		// text is dropped; otherwise a fresh fragment is created and shown.
		if (textDialog == null) {
			textDialog = new TextFragment();
			textDialog.text = text;
			textDialog.show(getFragmentManager(), "textView");
		} else {
			if (!textDialog.isVisible()) {
				textDialog = new TextFragment();
				textDialog.text = text;
				textDialog.show(getFragmentManager(), "textView");
			}
		}
	}

	/**
	 * Show image view dialog to show an extended image
	 * 
	 * @param bitmap
	 */
	public void showImageDialog(Bitmap bitmap) {
		// Same rule as showTextDialog: a call made while an image dialog is visible does nothing.
		if (imageDialog == null) {
			imageDialog = new ImageViewDialogFragment();
			imageDialog.bitmap = bitmap;
			imageDialog.show(getFragmentManager(), "imageView");
		} else {
			if (!imageDialog.isVisible()) {
				imageDialog = new ImageViewDialogFragment();
				imageDialog.bitmap = bitmap;
				imageDialog.show(getFragmentManager(), "imageView");
			}
		}
	}

	/**
	 * Show microphone recording overlay with specified text
	 * 
	 * @param text
	 */
	final void showAudioRecordText(String text) {
		// Resets the recording counters before the overlay and meter restart, so each take counts
		// from zero.
		audioRecordSeconds = 0;
		audioRecordLevel = 0;

		audioRecordView.setVisibility(View.VISIBLE);
		audioRecordText.setText(text);
		audioRecordText.setTextColor(Color.BLACK);
		getActivity().runOnUiThread(new ResetRecordingUiRunnable(this));
		// Samples the microphone level into the meter; retryTimer is cancelled when the take ends.
		getActivity().runOnUiThread(new SoundMeterStarter(this));
	}

	/**
	 * Set the text of status icon and change its color based on success or failure
	 * 
	 * @param text
	 * @param isError
	 */
	final void showErrorOnUi(String text, boolean isError) {
		// Text and color are applied on the UI thread; isError chooses the failure styling.
		getActivity().runOnUiThread(new SetTextColorRunnable(this, text, isError));
	}

	/**
	 * Disable the microphone and update the UI for the send result - show error message if send failed
	 * 
	 * @param errorMessage
	 * @param successful
	 */
	final void setSendState(String errorMessage, boolean successful) {
		// The microphone is disabled on both outcomes. On failure the error is shown, and
		// ResetViewsRunnable runs 1000 ms later through a Handler bound to the calling thread's
		// Looper, so the caller must be on a thread that has one.
		microphoneButton.setEnabled(false);

		if (successful) {
			getActivity().runOnUiThread(new HideProgressRunnable(this));
		} else {
			getActivity().runOnUiThread(new ShowErrorTextRunnable(this, errorMessage));
			new Handler().postDelayed(new ResetViewsRunnable(this), 1000);
		}
	}

	/**
	 * Show the finish chat dialog
	 * 
	 * @return
	 */
	final boolean showFinishDialog() {
		// Always returns false, because the dialog is asynchronous and the user's answer reaches
		// ControllerCallback later.
		Boolean needsClose = false;

		final String title = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.pw_reset_13));
		final String text = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.dpt_finish_body));

		mainActivity.showOkCancelDialog(title, text, new ControllerCallback(this));

		return needsClose;
	}

	/**
	 * Save to file that we're entering background
	 */
	@Override
	public void onPause() {
		super.onPause();

		FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been paused!********\n******\n****\n**", 'd', "Acme-TextChatActivit", false);

		// Stop recording
		if (audioRecorder != null && isRecording) {
			// Stops an active take so recording does not continue while the fragment is paused.
			audioRecorder.stopRecording();
			isRecording = false;
		}
	}

	// ------------------------------------------------------------
	// UI initiated methods for all layout objects
	// ------------------------------------------------------------

	/**
	 * Hide the keyboard
	 * 
	 * @param activity
	 */
	public void hideKeyboard(Activity activity) {
		// Uses rootView's window token, so the view must exist.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * Menu button click - reveal or hide options menu
	 * 
	 * @param v
	 */
	public void onArrowClick(View v) {
		// A GONE menu takes the hide branch, and hideOptionsMenu animates only when VISIBLE, so a
		// GONE menu stays GONE.
		if (optionsView.getVisibility() == View.INVISIBLE) {
			showOptionsMenu();
		} else {
			hideOptionsMenu();
		}
	}

	/**
	 * Reveal options menu
	 */
	private void showOptionsMenu() {
		// Made visible before the pulse animation starts so the animation has something to draw;
		// the listener receives the menu view.
		if (optionsView.getVisibility() == View.INVISIBLE) {
			optionsView.invalidate();
			optionsView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_popup);
			animation.setAnimationListener(new PopupShowListener(optionsView));

			optionsView.requestLayout();
			optionsView.startAnimation(animation);
		}
	}

	/**
	 * Hide options menu
	 */
	final void hideOptionsMenu() {
		// The view is still VISIBLE when the reverse animation starts; PopupHideListener receives
		// it for the end of the animation.
		if (optionsView.getVisibility() == View.VISIBLE) {
			optionsView.invalidate();
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_popup_back);
			animation.setAnimationListener(new PopupHideListener(optionsView));

			optionsView.requestLayout();
			optionsView.startAnimation(animation);
		}
	}

	/**
	 * Open camera / handle camera errors
	 * 
	 * @param v
	 */
	public void openCamera(View v) {
		// Inserts an empty MediaStore row for the camera to write the full image into, and stores
		// its Uri in the CameraCapture singleton so onActivityResult can read it back.
		pickFromGallery = false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Writable storage is required, since a new image row has to be created.
		if (isStorageAvailable(true)) {
			cameraImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			CameraCapture.getInstance().setImageUri(cameraImageUri);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
			getActivity().startActivityForResult(intent, cameraRequestCode);
			hideRecordView();
		} else {
			final String noSDCardMessage = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.android_no_sdcard));
			Toast.makeText(getActivity(), noSDCardMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Open gallery / handle gallery errors
	 * 
	 * @param v
	 */
	public void openGallery(View v) {
		// The picked image arrives as the result intent's data Uri in onActivityResult.
		pickFromGallery = true;
		if (isStorageAvailable(true)) {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getActivity().startActivityForResult(galleryIntent, galleryRequestCode);
			hideRecordView();
		} else {
			final String noSDCardMessage = UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.android_no_sdcard));
			Toast.makeText(getActivity(), noSDCardMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Test to know if we have external media mounted, or at least readable when writing isn't required
	 * 
	 * @param requireWritable
	 * @return
	 */
	public boolean isStorageAvailable(boolean requireWritable) {
		// Test for writable external storage first, then read-only
		String state = Environment.getExternalStorageState();
		// MOUNTED returns true whatever the argument. MOUNTED_READ_ONLY returns true only when
		// requireWritable is false. Every other state returns false.
		return Environment.MEDIA_MOUNTED.equals(state) ? true : !requireWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) == true;
	}

	// ------------------------------------------------------------
	// Crop image flow
	// ------------------------------------------------------------

	/**
	 * Handle camera, gallery and crop return events
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Built from rootView's context, so this handler needs the view to exist.
		ImageUtility imageHandler = new ImageUtility(rootView.getContext());

		// Camera picked
		if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
			try {
				pendingBitmap = null;
				cameraImageUri = CameraCapture.getInstance().getImageUri();
				imagePath = imageHandler.getImagePath(cameraImageUri);
				imageRotation = imageHandler.getExifRotation(cameraImageUri, imagePath);
				// Don't add to bubbles yet, need crop to finish
				startCrop();
			} catch (Exception error) {
				logError(error, null, false, false);
				Toast.makeText(
						getActivity().getApplicationContext(),
						UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.camera_error)) + "\n" + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.another_try)),
						Toast.LENGTH_LONG).show();
			}
		}

		else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
			// The gallery Uri is both the path source and the crop input.
			try {
				imagePath = imageHandler.getImagePath(intent.getData());
				cameraImageUri = intent.getData();
				imageRotation = imageHandler.getExifRotation(cameraImageUri, imagePath);
				startCrop();
			} catch (Exception error) {
				logError(error, null, false, false);
				Toast.makeText(
						getActivity().getApplicationContext(),
						UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.gallery_error)) + "\n"
								+ UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.another_try)), Toast.LENGTH_LONG).show();
			}
		}

		// Crop done
		if (requestCode == CropImage.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			hideAudioView();

			// The Uri that startCrop created as the crop's output.
			final Uri croppedUri = cropOutputUri;
			imagePath = imageHandler.getImagePath(cropOutputUri);

			try {
				// Scaled decode first, then rotation by the angle saved when the image was picked
				// or captured.
				pendingBitmap = imageHandler.decodeScaled(croppedUri);
				pendingBitmap = imageHandler.applyRotation(pendingBitmap, imagePath, imageRotation);
				imageHandler.deleteCurrentUri();

				// Each image added here gets id 1, device version 1, file name "1.png" and PNG
				// data.
				ImageRef imageRef = new ImageRef();
				imageRef.imageId = 1;
				imageRef.finishDownload = true;
				imageRef.imageObject = new JSONObject();

				// A null bitmap gives an empty string.
				String imageData = encodeBitmap(pendingBitmap);

				try {
					imageRef.imageObject.put("FileName", "1.png");
					imageRef.imageObject.put("MimeType", "png");
					imageRef.imageObject.put("ImageData", imageData);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				imageRef.needUpdate = true;
				imageRef.deviceVersionId = 1;

				// With no bubble present the method returns before the image is added to the text
				// block, so it is dropped and the menu stays open.
				if (chatAdapter.items.isEmpty()) {
					return;
				}
				// Attached to the session's current text block, which is the one addSuccessStatus
				// created.
				chatSession.textBlock.clientImages.add(imageRef);

				// Get headerItem (containing all) for this bubble
				MessageItem item = (MessageItem) chatAdapter.items.get(0);
				// Create a ChatPhoto in that header
				ChatPhoto chatPhoto = new ChatPhoto("weyitemp" + String.valueOf(item.getItemCount()), getActivity(), null, null, self);
				final String baseData;
				Bitmap image = null;

				try {
					// Decodes the base 64 just produced, so the saved photo is the PNG-encoded
					// copy and not the in-memory bitmap.
					baseData = imageRef.imageObject.getString("ImageData");
					image = decodeBase64Bitmap(baseData);
					chatPhoto.index = imageRef.imageId;
					chatPhoto.savePhoto(image);
					// Inflate ChatPhoto and add to header
					chatPhoto.inflateInto((ViewGroup) getLastBubbleView().findViewById(R.id.provider_files_layout), getActivity());
					// Registered on the header item after it has been inflated into the last
					// bubble's provider_files_layout.
					item.addItem(chatPhoto);
				} catch (JSONException e) {
					logError(e, null, false, false);
				}

				// Only the decoded copy is recycled; pendingBitmap stays usable.
				if (image != null) {
					image.recycle();
				}
				hideOptionsMenu();

			} catch (FileNotFoundException e) {
				logError(e, null, false, false);
			}
		} // Crop failed: start it again with the same output
		else if (requestCode == CropImage.REQUEST_CROP && resultCode == 69) {
			// Crop error result 69: the rotation is reset, the current Uri is deleted, and the
			// crop is restarted from the same source into the same output.
			final Uri currentUri = cameraImageUri;
			imageRotation = 0;
			imageHandler.deleteCurrentUri();
			CropImage.of(currentUri, cropOutputUri).start(getActivity());
		} // Cancelled
		else if (requestCode == CropImage.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED) {
			// Cancelled crop: its empty output row is deleted.
			hideAudioView();
			imageHandler.deleteUri(cropOutputUri);
		}
	}

	/**
	 * A new output row is created for each crop; cameraImageUri must already hold the source
	 * image.
	 */
	private void startCrop() {
		cropOutputUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

		// Create image crop activity to use for selected photo
		CropImage.of(cameraImageUri, cropOutputUri).start(getActivity());
	}

	// -----------------------------------------------------
	// Chat callbacks
	// -----------------------------------------------------

	public void reconnectAgain() {
		// Posts ShowRecordingUiRunnable with no check for a detached activity.
		getActivity().runOnUiThread(new ShowRecordingUiRunnable(this));
	}

	public void onRequestAccepted() {
		getActivity().runOnUiThread(new RequestProTaskShower(this));
	}

	public void onRequestRejected() {
		getActivity().runOnUiThread(new TextFragmentTrueShower(this));
	}

	/**
	 * Opens the target language picker (the to button).
	 */
	final void onTimeout() {
		getActivity().runOnUiThread(new TextFragmentFalseShower(this));
	}

	/**
	 * Cancel the pending request of the current text block and close the chat
	 */
	public void resendLast() {
		// Needs a session with a current text block; its id is the request that gets cancelled.
		chatSession.cancelPendingRequest(chatSession.textBlock.blockId);
		closeChat();
	}

	/**
	 * Post the selected evaluation answers and close the chat
	 */
	public void resendPending() {
		// Save the values of checked items
		chatSession.postEvalAnswers(selectedItems);
		closeChat();
	}

	/**
	 * Close and dismiss chat. Then set canRefresh on the text listing so we can refresh it when loading a chat again.
	 */
	final void closeChat() {

		// A null session throws here; the error is logged and closing continues.
		try {
			if (chatSession.evalQuestionList != null) {
				chatSession.evalQuestionList.clear();
			}
		} catch (NullPointerException e) {
			logError(e, null, false, false);
		}

		// Dismissal and timer cleanup happen only while the dialog is visible and attached;
		// otherwise the timers keep running.
		if (isVisible() && isAdded() && getActivity() != null) {
			getActivity().runOnUiThread(new KeepScreenOffRunnable(this));

			// Allows dismissal even after the activity's state has been saved, where dismiss()
			// would throw.
			dismissAllowingStateLoss();
			selectedItems.clear();

			if (chatPanel != null) {
				chatPanel.canRefresh = true;

				// With a chat panel present, only the poll timer is stopped here;
				// CancelTimerRunnable runs only through cancelTimers.
				if (pollTimer != null) {
					pollTimer.purge();
					pollTimer.cancel();
				}
			} else {
				cancelTimers();
			}
		}
	}

	// ------------------------------------------
	// Utilities
	// ------------------------------------------

	/**
	 *
	 * Utility to encode a bitmap into a base 64 string
	 * 
	 * @param bitmap
	 * @return
	 */
	private String encodeBitmap(Bitmap bitmap) {
		// PNG ignores the quality value of 100. Base64.DEFAULT wraps lines, so the string contains
		// newlines.
		String encoded;

		if (bitmap == null) {
			encoded = "";
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
		}

		return encoded;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clear the child fragment manager through reflection
		try {
			// Reads the field declared two superclasses above TextFragment and sets it to null on
			// this instance. A missing field or a refused access is rethrown unchecked and fails
			// the detach.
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
	 * Utility to decode a base 64 string into a Bitmap
	 * 
	 * @param base64Data
	 * @return
	 */
	final Bitmap decodeBase64Bitmap(String base64Data) {
		// Returns null on malformed base 64 or bytes that BitmapFactory cannot decode; exceptions
		// are swallowed.
		final byte[] decodedAvatar;
		Bitmap bitmap = null;

		try {
			decodedAvatar = Base64.decode(base64Data, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodedAvatar, 0, decodedAvatar.length);
		} catch (Exception error) {
			error.getMessage();
		}

		return bitmap;
	}

	/**
	 * Update volume meter
	 * 
	 * @param level
	 * @param previousLevel
	 */
	final void updateVolumeMeter(int level, int previousLevel) {
		// Level and previous level are passed to a runnable that changes the meter bars'
		// visibility on the UI thread.
		getActivity().runOnUiThread(new LevelVisibilityRunnable(this, level, previousLevel));
	}

	public void onRequestCancelled() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new AlertFinishShower(this));
		}
	}

	public void onNewMessage() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new AlertDismissRunnable(this));
		}
	}

	final void showCountdown(int seconds) {
		getActivity().runOnUiThread(new ProcessDotsRunnable(this, seconds));
	}

	final void showWaiting() {
		if (getActivity() != null) {
			// showWaiting posts ShowTextFragmentRunnable, while hideWaiting and showAgentLeft both
			// post ShowOverlayRunnable and so do the same UI work.
			getActivity().runOnUiThread(new ShowTextFragmentRunnable(this));
		}
	}

	final void hideWaiting() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ShowOverlayRunnable(this));
		}
	}

	final void updateLoading() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new CheckDoneRunnable(this));
		}
	}

	final void showAgentLeft() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ShowOverlayRunnable(this));
		}
	}

	final void showConnectionLost() {
		if (getActivity() != null) {
			// Posts HideOverlayRunnable2, and only while attached.
			getActivity().runOnUiThread(new HideOverlayRunnable2(this));
		}
	}

	private void hideRecordView() {
		if (getActivity() != null) {
			// hideRecordView posts CancelTimerRunnable and hideAudioView posts StartTimerRunnable;
			// both do nothing when detached.
			getActivity().runOnUiThread(new CancelTimerRunnable(this));
		}
	}

	private void hideAudioView() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new StartTimerRunnable(this));
		}
	}

	final void logError(Exception error, String overrideMessage, boolean appendErrorMessage, boolean fatal) {
		// A null, "" or " " override logs the exception's own message. Otherwise the override
		// replaces it, or with appendErrorMessage is added after it, as in "<formatted>:
		// <message>\n(CONT): upload". Every call in this file passes null.
		if (overrideMessage == null || overrideMessage.equalsIgnoreCase("") || overrideMessage.equalsIgnoreCase(" ")) {
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "Acme-DPTTextActivity", true);
		} else {
			if (!appendErrorMessage) {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + overrideMessage, 'e', "Acme-DPTTextActivity", true);
			} else {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): " + overrideMessage, 'e', "Acme-DPTTextActivity",
						true);
			}
		}

		// This is used to send exception info to GA
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), error)).setFatal(fatal).build());
	}

	private void cancelTimers() {
		// No attachment check, so this needs an attached activity. It posts CancelTimerRunnable,
		// then purges and cancels pollTimer immediately.
		getActivity().runOnUiThread(new CancelTimerRunnable(this));

		if (pollTimer != null) {
			pollTimer.purge();
			pollTimer.cancel();
		}
	}

}
