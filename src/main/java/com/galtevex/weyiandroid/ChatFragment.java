/*
 * Runs a full-screen chat screen as a retained dialog fragment that sends text and cropped photos
 * through a session manager taken from the shared static connection. Each onResume re-binds every
 * view, gives each listener and runnable helper a reference back to the fragment, and either
 * starts the session or fills the list from it. loadMessages copies the manager's blocks into
 * chatAdapter as MessageItems, and the camera or gallery result goes through startImageCrop and
 * onActivityResult before reaching addImageBlock. Work that may be triggered off the main thread
 * is posted with runOnUiThread. Most of these posting helpers first return early when
 * getActivity() is null.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevex.weyiandroid.adapters.ChatAdapter;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageRef;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.libs.MtSessionManager;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.libs.TextBlock3;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.logging.CameraCapture;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;
import com.galtevex.weyiandroid.widgets.LoadingDialog;
import com.galtevex.weyiandroid.widgets.PullToRefreshListView;
import com.galtevex.weyiandroid.widgets.quarterView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are refilled on every onResume. Because the instance is retained, chatAdapter,
 * sessionManager, inputWatcher and conversationMode outlive view recreation.
 */
public class ChatFragment extends android.support.v4.app.DialogFragment {
	
	/**
	 * loaderHandler is final, so it must be built here, before any lifecycle call; onPause removes
	 * its queued messages with code 4864.
	 */
	public ChatFragment(){
		loaderHandler = new LoaderHandler(this);
	}

	/**
	 * Shared by every instance; onResume asks it for a session manager only when it is non-null,
	 * and nothing here assigns it.
	 */
	public static WeyiConnection connection;
	
	View rootView;
	MtSessionManager sessionManager;
	LoadingDialog loadingDialog;
	private AlertFinishDialog alertDialog;
	private int chatState;
	private SessionInfo sessionInfo;
	private CustomerPrefs customerPrefs;
	private AppSettings appSettings;
	private long lastResumeTime;

	Bitmap userAvatar;
	Bitmap defaultAvatar;
	
	RelativeLayout audioRecordView;
	RelativeLayout microphoneLayout;
	
	View volumeLevel1;
	View volumeLevel2;
	View volumeLevel3;
	View volumeLevel4;
	View volumeLevel5;
	View volumeLevel6;
	TextView audioRecordText;
	
	/**
	 * Reset together with amplitudeCount in showRecordingView before the amplitude timer starts.
	 */
	int amplitudeTotal;
	
	AudioChatFile activeAudio;
	/**
	 * pauseAudio toggles activeAudio only while this is true, then clears it.
	 */
	boolean audioPlaying;
	
	Bitmap imageToSend;
	ChatPhoto chatPhoto;
	 
	private TextView cameraLabel;
	private TextView galleryLabel;
	private TextView microLabel;
	private TextFragment textFragment;

	private Uri cameraUri;
	private Uri cropOutputUri;
	private String imagePath;
	private int imageOrientation;
	private com.google.android.gms.analytics.Tracker analyticsTracker;
	private boolean isGalleryPick;

	private RelativeLayout.LayoutParams arrowLayoutParams;

	private TextView emptyText;

	private ImageView emptyLogo;

	ImageView tutorialImage;
	/**
	 * Set by loadMessages to the block index of the first block already shown; 0 means none was
	 * found, and onPause resets it.
	 */
	int scrollToIndex;
	private TextView galleryText;
	private TextView cameraText;

	private RelativeLayout baseLayout;

	private ImageViewDialogFragment imageFragment;

	Timer refreshTimer;
	TimerTask refreshTask;
	int amplitudeCount;
	public MainHomeActivity mainActivity;

	LanguageSelectDialog languageDialog;
	ChatAdapter chatAdapter;
	PullToRefreshListView messageList;
	ChatFragment self;
	EditText chatInput;
	LinearLayout iconButtonLayout;
	LinearLayout iconTextLayout;

	ImageButton optionsArrowButton, cameraButton, galleryButton, microphoneButton, 
	microphoneBackgroundButton;
	private ImageButton closeAudioButton, conversationSwitchButton;

	private Button internetIssueButton;
	Button enterButton;
	Button translateFromButton;
	Button translateToButton;
	private ImageView translateSwitchImage;
	private ImageView progressAnimation;
	private AnimationDrawable progressDrawable;

	boolean isLoaded = false;
	/**
	 * The retained adapter survives resumes, so this flag keeps ListLoadObserver registered only
	 * once.
	 */
	private boolean listObserverRegistered = false;
	/**
	 * Kept so the previous watcher can be removed before a new one is added; otherwise every
	 * resume would stack another watcher on the input.
	 */
	private InputPanelController inputWatcher;

	int retryIndex = 0;

	private boolean pending = false;
	/**
	 * Toggled by onConversationModeClick; while true, loadMessages leaves the loader showing.
	 */
	public Boolean conversationMode = false;

	private String trackerPrefix = "DialogFragment~";
	private String screenName = "MTTextActivity";

	Timer timer = null;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int requestCamera = 1;
	private final int requestGallery = 2;
	boolean shouldRefresh = false;
	AudioChatFile pendingAudio = null;
	private RelativeLayout applicationStatusView;
	private long lastActionTime = 0;
	private quarterView arrowPanel;
	private ImageButton closeButton;
	boolean arrowVisible;

	final Handler loaderHandler;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Builds a plain title-less Dialog around an empty wrapper, with a black window
		// background, full-screen size and the flip animation style.
		RelativeLayout wrapper = new RelativeLayout(getActivity());
		wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(wrapper);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT , android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = com.galtevex.weyiandroid.customer.R.style.FlipDialogAnimation;

		// The back key goes to BackKeyListener4 instead of the dialog's default cancel.
		dialog.setOnKeyListener(new BackKeyListener4(this));

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analyticsTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
		// The previous default handler is passed in so it is chained, not replaced. It is
		// installed only while no CrashReporter is the current default handler.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
					analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(),
					getActivity().getApplicationContext()));
		analyticsTracker.setScreenName(trackerPrefix + screenName);
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// The alert cannot be cancelled by the user, so it closes only through its own controls.
		alertDialog = new AlertFinishDialog();
		loadingDialog = new LoadingDialog();
		alertDialog.setCancelable(false);
		self = this;

		// Retaining the instance is why onResume must check for an existing adapter, observer and
		// watcher instead of creating them blindly.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
		wmlp.windowAnimations = com.galtevex.weyiandroid.customer.R.style.FlipDialogAnimation;
		// attachToRoot is false, so the fragment host, not the inflater, adds the view to
		// container.
		rootView = inflater.inflate(com.galtevex.weyiandroid.customer.R.layout.mt_activity_text_chat, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Settings and prefs are rebuilt on every resume, so token and language changes are picked
		// up below.
		appSettings = new AppSettings(getActivity().getApplicationContext(), getActivity());
		customerPrefs = new CustomerPrefs(getActivity().getApplicationContext());
		ImageUtils imageUtils = new ImageUtils();
		
		if (!appSettings.isTrial()){
			try {
				sessionInfo = customerPrefs.loadCustomer();
				// The stored thumbnail becomes the avatar only when it is non-null and unequal to
				// both imageUtils.decodeBase64 results; trial mode clears it. If loadCustomer
				// throws, userAvatar keeps its value from an earlier resume.
				if (sessionInfo.thumbnail != null &&
						!sessionInfo.thumbnail.equals(imageUtils.decodeBase64("")) &&
						!sessionInfo.thumbnail.equals(imageUtils.decodeBase64(" ")))
					userAvatar = sessionInfo.thumbnail;
				else 
					userAvatar = null;
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		else
			userAvatar = null;
		
		// Used as the preview bitmap of every item that loadMessages inserts.
		defaultAvatar = BitmapFactory.decodeResource(getActivity().
				getResources(), com.galtevex.weyiandroid.customer.R.drawable.weyicloud);
		
		// With no view, or while not added, the rest of setup is skipped; only the tutorial flag
		// is handled, and clearing it makes the tutorial a one-time event.
		if (rootView == null || !isAdded()) {
			if(appSettings.isMtTutorialEnabled()){
				showTutorial();
				appSettings.setMtTutorialEnabled(false);
			}
			return;
		}
		if(sessionManager != null)
			sessionManager.paused = false;

		lastResumeTime = SystemClock.uptimeMillis();
		arrowPanel = (quarterView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.quarterview);
		optionsArrowButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.options_arrow);
		iconButtonLayout = (LinearLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.icon_button_layout);
		iconTextLayout = (LinearLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.icon_text_layout);
		// Each listener from here on receives the fragment itself, so it can call back into the
		// methods below.
		optionsArrowButton.setOnClickListener(new ArrowClickListener3(this));


		enterButton = (Button) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.enter_button);
		enterButton.setOnClickListener(new ActionClickListener3(this));	
		// The label is looked up in UiConfigHandler, with the bundled resource string as the
		// fallback.
		enterButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.service_6)));
		enterButton.setTextColor(Color.WHITE);

		cameraText = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.camera_text);
		galleryText = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.gallery_text);	

		cameraText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.content_button_1)));
		galleryText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.content_button_2)));

		cameraButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.cameraButton);
		cameraButton.setOnClickListener(new DelegatingClickListener(this));

		galleryButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.galleryButton);
		galleryButton.setOnClickListener(new ToggleTextClickListener(this));			

		microphoneButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.microphoneButton);
		microphoneBackgroundButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.microphoneButtonBackground);
		microphoneLayout = (RelativeLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.microphoneButton_layout_boundries);		

		closeAudioButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.closeButton);
		closeAudioButton.setOnClickListener(new ResetClickListener(this));

		translateFromButton = (Button) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.translate_from_button);
		translateFromButton.setOnClickListener(new SpeakClickListener(this));

		translateToButton = (Button) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.translate_to_button);
		translateToButton.setOnClickListener(new CopyClickListener(this));

		translateSwitchImage = (ImageView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.translate_switch_to_from_image);
		translateSwitchImage.setOnClickListener(new SwapClickListener(this));

		audioRecordView = (RelativeLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.AudioRecordView);
		volumeLevel1 = rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.mt_volume_meter_level_1);
		volumeLevel2 = rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.mt_volume_meter_level_2);
		volumeLevel3 = rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.mt_volume_meter_level_3);
		volumeLevel4 = rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.mt_volume_meter_level_4);
		volumeLevel5 = rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.mt_volume_meter_level_5);
		volumeLevel6 = rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.mt_volume_meter_level_6);
		audioRecordText = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.audioRecordText);
		progressAnimation = (ImageView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.custom_progression_animation);
		progressAnimation.setBackgroundResource(com.galtevex.weyiandroid.customer.R.drawable.custom_progression_circle);
		// The cast holds because the background was set to the progression resource on the line
		// before.
		progressDrawable = (AnimationDrawable) progressAnimation.getBackground();

		closeButton = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.close_button);
		closeButton.setOnClickListener(new DismissTrimListener(this));

		conversationSwitchButton  = (ImageButton) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.conversation_switch_button);
		conversationSwitchButton.setVisibility(View.VISIBLE);
		// The button state mirrors conversationMode, which the retained instance carries across
		// view recreation.
		if(conversationMode){
			conversationSwitchButton.setSelected(true);
		}else{
			conversationSwitchButton.setSelected(false);
		}		
		conversationSwitchButton.setOnClickListener(new ConversationModeClickListener(this));
		applicationStatusView = (RelativeLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.applicationStatusView);
		internetIssueButton = (Button) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.InternetIssueButton);
		applicationStatusView.setVisibility(View.GONE);
		internetIssueButton.setVisibility(View.GONE); 

		chatState = 0;

		initLabels();
		// The microphone's layout params are captured before its touch listener is attached.
		arrowLayoutParams = (RelativeLayout.LayoutParams) microphoneButton.getLayoutParams();
		microphoneButton.setOnTouchListener(new MicrophoneTouchListener3(this));

		iconButtonLayout.setVisibility(View.GONE);
		iconTextLayout.setVisibility(View.GONE);

		// The adapter is created once and then reused for every later view.
		if(chatAdapter == null)
			chatAdapter = new ChatAdapter(getActivity().getApplicationContext(), com.galtevex.weyiandroid.customer.R.layout.mt_activity_text_chat, null, this, null);

		messageList = (PullToRefreshListView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.chat_listview);
		messageList.setAdapter(chatAdapter);
		if(!listObserverRegistered){
			chatAdapter.registerDataSetObserver(new ListLoadObserver(this));
			listObserverRegistered = true;
		}

		chatInput = (EditText) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.chat_text);
		chatInput.setOnFocusChangeListener(new InputFocusListener3(this));
		// LengthFilter caps the input at 140 characters; longer typed or pasted text is cut off at
		// that length.
		chatInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});
		// Detach the watcher from the previous resume before attaching a new one.
		if(inputWatcher != null)
			chatInput.removeTextChangedListener(inputWatcher);
		inputWatcher = new InputPanelController(this);
		chatInput.addTextChangedListener(inputWatcher);

		messageList.setOnRefreshListener(new CancelCallback(this));

		messageList.setOnItemClickListener(new EmptyItemClickListener(this));
		messageList.setOnItemLongClickListener(new EmptyItemLongClickListener(this));

		refreshAdapter();
		
		if (connection != null){
		// getRequestHelper gets a MediaDownloadListener and the fragment; a null result skips all
		// session handling.
		sessionManager = connection.getRequestHelper(new MediaDownloadListener(this), this);
		if(sessionManager != null) {
			sessionManager.paused = false;

		// A changed token or language forces a new session
		if(!appSettings.getToken().equalsIgnoreCase(sessionManager.clientKey)){
			// The comparison ignores case, so a token that differs only in case does not restart
			// the session.
			sessionManager.clientKey = appSettings.getToken();
			sessionManager.started = false;
		}

		if(appSettings.getSystemLanguageId() != sessionManager.clientId){
			// Unlike a token change, a language change also sets needsNewSession.
			sessionManager.clientId = appSettings.getSystemLanguageId();
			sessionManager.started = false;
			sessionManager.needsNewSession = true;
		}

		// An unstarted session shows the loader and starts. A running one picks the empty state
		// from the block count, then loads. For example, 5 blocks and an empty adapter (after view
		// recreation) call loadMessages, while a filled adapter only scrolls to the end.
		if(!sessionManager.started){
			showLoader();
			sessionManager.startSession();
		} else {

			if(sessionManager.blocks.size() == 0){
				showEmptyState();
			}else{
				hideEmptyState();
			}

			if(chatAdapter.items.size() == 0)
				loadMessages();
			else
				scheduleScrollToLast();

			getActivity().runOnUiThread(new InterpreterLabelRefresher(this));
		}
		}
		}
		// The tutorial flag is cleared right after showing, so later resumes skip it.
		if(appSettings.isMtTutorialEnabled()){
			showTutorial();
			appSettings.setMtTutorialEnabled(false);
		}
	}

	/**
	 * A system language id of 2 selects the _cn instruction image and any other id selects _en;
	 * touches on the image go to ArrowTouchListener.
	 */
	private void showTutorial() {
		tutorialImage = (ImageView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.tutorial_imag);
		tutorialImage.setVisibility(View.VISIBLE);
		if(appSettings.getSystemLanguageId() == 2)
			tutorialImage.setBackgroundResource(com.galtevex.weyiandroid.customer.R.drawable.mt_instruction_page_cn);
		else
			tutorialImage.setBackgroundResource(com.galtevex.weyiandroid.customer.R.drawable.mt_instruction_page_en);

		tutorialImage.setOnTouchListener(new ArrowTouchListener(this));
	}

	/**
	 * The views are looked up again on each call, and the base layout is made clickable through
	 * ShowKeyboardClickListener.
	 */
	final void showEmptyState(){
		baseLayout = (RelativeLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.base_layout);
		baseLayout.setVisibility(View.VISIBLE);
		emptyText = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.empty_text);
		emptyText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.mt_base_text)));
		emptyLogo = (ImageView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.empty_logo);
		emptyLogo.setImageResource(com.galtevex.weyiandroid.customer.R.drawable.weyicloud);
		baseLayout.setEnabled(true);
		baseLayout.setOnClickListener(new ShowKeyboardClickListener(this));
	}

	final void hideEmptyState(){
		baseLayout = (RelativeLayout) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.base_layout);
		baseLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns silently when detached; otherwise the refresh runs on the UI thread.
	 */
	final void refreshAdapter(){
		if(getActivity() == null)
			return;

		getActivity().runOnUiThread(new AdapterRefreshRunnable(this));
	}

	private void scheduleScrollToLast(){
		// Runs ScrollToLastRunnable from the list's queue 500 ms later.
		messageList.postDelayed(new ScrollToLastRunnable(this), 500L);
	}

	/**
	 * Copies session blocks into the adapter, inserting them in block order before the adapter's
	 * current first item until a block already shown is reached. For example, with items for block
	 * ids 7 and 8 (first is 7) and blocks 5,6,7,8, it inserts 5 at 0 and 6 at 1, then stops at 7
	 * with scrollToIndex 2. An empty adapter takes every block.
	 */
	public void loadMessages(){
		if(conversationMode == false){
			dismissLoader();
		}
		if(sessionManager != null) {
			getActivity().runOnUiThread(new ResetAndRefreshLabelsRunnable(this));

			// Nothing is inserted when the counts already match; the list is only repositioned.
			if(sessionManager.blocks != null){
				if(chatAdapter.items.size() != sessionManager.blocks.size()){
					MessageItem block = null;
					if(chatAdapter.items.size() == 0){
						Log.i("WEYIAdapter", "size 0");
						block = null; 
					}else{
						block = chatAdapter.getChatItem(0);
						Log.i("WEYIAdapter", "size > 0");
					}

					int index = 0;
					for(TextBlock3 b : sessionManager.blocks) {

						// Stop at the first block that is already shown
						if(block != null && block.photoView != null && block.photoView.textBlockId == b.textBlockId){
							scrollToIndex = sessionManager.blocks.indexOf(b);
							break;
						}

						MessageItem chatItem = new MessageItem("");
						// Rebuilt items count as uploaded; either failure flag on the block
						// selects the failed status icon.
						chatItem.uploaded = true;
						if(b.mtFailed || b.networkFailed)
							chatItem.statusIcon = com.galtevex.weyiandroid.customer.R.drawable.status_failed;
						else
							chatItem.statusIcon = com.galtevex.weyiandroid.customer.R.drawable.status_success;
						chatItem.preview = defaultAvatar;
						if(userAvatar != null)
							chatItem.thumbnail = userAvatar;

						chatItem.title = b.responseContent;
						chatItem.description = b.content;
						// Keeping the block on the item is what lets the next loadMessages compare
						// textBlockId values.
						chatItem.photoView = b;
						chatAdapter.insertItem(chatItem, index);
						Log.i("WEYIAdapter", "insert successful");

						index++;
						// The session listener is told about each block that was just inserted.
						sessionManager.listener.onBlockUpdated(b);
					}
					refreshAdapter();
					// A scrollToIndex of 0 (no match, or a match at the first block) scrolls to
					// the last item and posts CallbackPositionRunnableTwo. Otherwise only
					// CallbackPositionRunnableThree is posted, after one second.
					if(scrollToIndex == 0){
						messageList.postDelayed(new CallbackPositionRunnableTwo(this), 1000);
						scheduleScrollToLast();
					}else{
						messageList.postDelayed(new CallbackPositionRunnableThree(this), 1000);
					}
				}else{
					messageList.postDelayed(new CallbackPositionRunnable(this), 1000);
					scheduleScrollToLast();
				}
			}
		}
	}

	final void enableMButton(){
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(new EnableMButtonRunnable(this));
	}

	/**
	 * The arrow panel is hidden on the calling thread, before the activity check, and only the
	 * button change is posted.
	 */
	final void disableMButton(){
		hideArrowPanel();
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(new DisableMButtonRunnable(this));
	}

	final void enablePButton(){
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(new EnablePButtonRunnable(this));
	}

	final void disablePButton(){
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(new DisablePButtonRunnable(this));
	}

	@Override
	public void onPause(){
		super.onPause();
		// Zeroed so the next loadMessages starts with no stale scroll target.
		scrollToIndex = 0;
		if(sessionManager != null)
			sessionManager.paused = true;

		pauseAudio();

		// Drops pending loader messages so none fire while the fragment is paused.
		loaderHandler.removeMessages(4864);
		FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been paused!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	}

	/**
	 * togglePlayback is called only on audio that is playing, so this can pause but never start
	 * playback.
	 */
	final void pauseAudio(){
		if(activeAudio != null && audioPlaying){
			activeAudio.togglePlayback();
			audioPlaying = false;
		}
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has called on Destroy View!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been destroyed!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	}

	@Override
	public void onDetach () {
		super.onDetach();
		// Reset the support Fragment's child fragment manager by reflection
		try {
			// The field is read from the class two levels above TextFragment and cleared on this
			// fragment instance.
			Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().
					getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// Either reflective failure is rethrown unchecked, so onDetach fails instead of
			// continuing.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been Detached!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	}

	private void initLabels() {
		cameraLabel = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.CameraLabel);
		galleryLabel = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.GalleryLabel);
		microLabel = (TextView) rootView.findViewById(com.galtevex.weyiandroid.customer.R.id.MicroLabel);		
		cameraLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.content_button_1)));
		galleryLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.content_button_2)));
		microLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.content_button_3)));
	}

	/**
	 * A new TextFragment is shown when none exists or the last one is not visible; while one is
	 * visible, the new text is ignored.
	 */
	public void showTextDialog(String text){
		if(textFragment == null){
			textFragment = new TextFragment();
			textFragment.text = text;
			textFragment.show(getFragmentManager(), "textView");
		}else{
			if(!textFragment.isVisible()){
				textFragment = new TextFragment();
				textFragment.text = text;
				textFragment.show(getFragmentManager(), "textView");
			}
		}
	}

	/**
	 * Works like showTextDialog: the bitmap is ignored while an image dialog is already visible.
	 */
	public void showImageDialog(Bitmap bmp){
		if(imageFragment == null){
			imageFragment = new ImageViewDialogFragment();
			imageFragment.bitmap = bmp;
			imageFragment.show(getFragmentManager(), "imageView");
		}else{
			if(!imageFragment.isVisible()){
				imageFragment = new ImageViewDialogFragment();
				imageFragment.bitmap = bmp;
				imageFragment.show(getFragmentManager(), "imageView");
			}
		}
	}

	/**
	 * Counters are reset before the timer starts, so amplitude readings from an earlier recording
	 * are not carried over.
	 */
	final void showRecordingView(final String text){
		amplitudeCount = 0;
		amplitudeTotal = 0;
		audioRecordView.setVisibility(View.VISIBLE);
		audioRecordText.setText(text);
		audioRecordText.setTextColor(Color.BLACK);
		getActivity().runOnUiThread(new StartAmplitudeTimerRunnable(this));

	}

	final void showTextOverlay(final String text, final boolean isError){
		getActivity().runOnUiThread(new SetTextColorRunnable2(this, text, isError));
	}

	/**
	 * The microphone is disabled at once in both cases. On failure, the no-argument Handler binds
	 * to the calling thread's Looper and re-enables it after 1000 ms, so the caller's thread must
	 * have a Looper.
	 */
	final void showErrorText(final String error, final boolean successful) {
		microphoneButton.setEnabled(false);
		if (successful) {
			getActivity().runOnUiThread(new HideOverlayAndEnableRunnable(this));
		} else{
			getActivity().runOnUiThread(new ShowErrorTextRunnable2(this, error));
			new Handler().postDelayed(new HideOverlayAndEnableRunnableAlt(this), 1000);
		}
	}

	/**
	 * Visible rows span first to first+childCount-1. For example, with first 10 and 5 children,
	 * position 12 returns child 2, while position 20 gets a fresh view from the adapter with no
	 * convertView.
	 */
	public View getChildViewAt(int position, PullToRefreshListView listView)
	{
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (position < firstListItemPosition || position > lastListItemPosition )
		{
			return listView.getAdapter().getView(position, null, listView);
		}
		else
		{
			final int childIndex = position - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Returns false and keeps the typed text when there is no session manager. Otherwise it queues
	 * the text, shows the loader and clears the input.
	 */
	final boolean sendTextMessage(){
		boolean returnVal = false;

		if(sessionManager != null) {
			sessionManager.addTextBlock(chatInput.getText().toString());
			showLoader();
			chatInput.setText("");
			returnVal = true;
		}
		
		return returnVal;
	}

	/**
	 * Each call returns a new accessor bound to this fragment.
	 */
	final AudioPlaybackCallback getPlaybackCallback() {
		return new ConnectionStateAccessor(this);
	}

	/**
	 * Flips conversationMode, syncs the button's selected state, refreshes the list and shows a
	 * long toast naming the new mode.
	 */
	public void onConversationModeClick(){
		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		if(conversationMode){
			conversationMode = false;
			conversationSwitchButton.setSelected(false);
			refreshAdapter();
			Toast.makeText(getActivity().getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.conversation_off)), Toast.LENGTH_LONG).show();
		}else{
			conversationMode = true;
			conversationSwitchButton.setSelected(true);		
			refreshAdapter();
			Toast.makeText(getActivity().getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.conversation_mode)), Toast.LENGTH_LONG).show();
		}
	}
	
	public void hideKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // rootView's window token is used, so the view must be attached for the keyboard to close.
	    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * Only INVISIBLE opens the panel; VISIBLE or GONE go to hideArrowPanel, which acts only on
	 * VISIBLE.
	 */
	public void onArrowClick(View v) {
		if(arrowPanel.getVisibility() == View.INVISIBLE)
			showArrowPanel();
		else
			hideArrowPanel();
	}

	/**
	 * The panel is made visible before the pop-up animation starts, and the listener receives the
	 * panel.
	 */
	private void showArrowPanel() {
		if(arrowPanel.getVisibility() == View.INVISIBLE){
			arrowPanel.invalidate();
			if(optionsArrowButton!=null)
				optionsArrowButton.setSelected(true);
			arrowPanel.setVisibility(View.VISIBLE);
			Animation slideUpIn = AnimationUtils.loadAnimation(getActivity(), com.galtevex.weyiandroid.customer.R.anim.pulse_popup);
			slideUpIn.setAnimationListener(new PopupShowListener(arrowPanel));
			arrowPanel.requestLayout();
			arrowPanel.startAnimation(slideUpIn);
		}
	}

	/**
	 * Visibility is left unchanged here; the panel is handed to PopupHideListener along with the
	 * animation.
	 */
	final void hideArrowPanel() {
		if(arrowPanel.getVisibility() == View.VISIBLE){
			if(optionsArrowButton!=null)
				optionsArrowButton.setSelected(false);
			arrowPanel.invalidate();
			Animation slideDownOut = AnimationUtils.loadAnimation(getActivity(), com.galtevex.weyiandroid.customer.R.anim.pulse_popup_back);
			slideDownOut.setAnimationListener(new PopupHideListener(arrowPanel));
			arrowPanel.requestLayout();
			arrowPanel.startAnimation(slideDownOut);
		}	
	}

	/**
	 * An empty MediaStore row supplies the output URI. It is stored in the CameraCapture
	 * singleton, and the camera result reads it back from there.
	 */
	public void openCamera(View v) {
		isGalleryPick = false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(isSdCardMounted(true)){
			cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			CameraCapture.getInstance().setImageUri(cameraUri);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
			getActivity().startActivityForResult(intent, requestCamera);
		} else
			Toast.makeText(getActivity(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();

	}

	/**
	 * MEDIA_MOUNTED always passes; MEDIA_MOUNTED_READ_ONLY passes only when external is false, so
	 * openCamera's true argument requires writable storage.
	 */
	public boolean isSdCardMounted(boolean external) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || (!external && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	/**
	 * Checks for writable storage directly and launches the picker from the activity.
	 */
	public void openGallery(View v) {
		isGalleryPick = true;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getActivity().startActivityForResult(intent, requestGallery);
		} else
			Toast.makeText(getActivity(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Three independent checks: a camera or gallery result starts a crop, and the crop result
	 * either sends the image, retries, or removes the output row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImageUtility imgUtils = new ImageUtility(rootView.getContext());

		if(requestCode == requestCamera && resultCode == getActivity().RESULT_OK){
			try {
				imageToSend = null;
				cameraUri = CameraCapture.getInstance().getImageUri();
				// Path and EXIF rotation are kept in fields because the rotation is applied only
				// after the crop returns.
				imagePath = imgUtils.getImagePath(cameraUri);
				imageOrientation = imgUtils.getExifRotation(cameraUri, imagePath);
				startImageCrop();
			} catch (Exception e) {
				reportError(e, null, false, false);
				Toast.makeText(getActivity().getApplicationContext(),
						UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.camera_error))+"\n"+UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.another_try))
						, Toast.LENGTH_LONG).show();
			}
		}
		if(requestCode == requestGallery && resultCode == getActivity().RESULT_OK){
			try {
				// A missing data Intent or URI throws inside the try and ends in the gallery error
				// toast.
				imagePath = imgUtils.getImagePath(data.getData());
				cameraUri = data.getData();
				imageOrientation = imgUtils.getExifRotation(cameraUri, imagePath);
				startImageCrop();
			} catch (Exception e) {
				reportError(e, null, false, false);
				Toast.makeText(getActivity().getApplicationContext(), 
						UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.gallery_error))+"\n"+UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(com.galtevex.weyiandroid.customer.R.string.another_try))
						, Toast.LENGTH_LONG).show();
			}
		}
		// 6709: result of the crop screen; 69 means the crop failed and is retried
		if(requestCode == CropImage.REQUEST_CROP && resultCode == getActivity().RESULT_OK) {
			Uri croppedUri = cropOutputUri;
			imagePath = imgUtils.getImagePath(cropOutputUri);

			try {
				// The scaled crop is rotated by the orientation read before cropping, and then the
				// utility's current URI is deleted.
				imageToSend = imgUtils.decodeScaled(croppedUri);
				imageToSend = imgUtils.applyRotation(imageToSend, imagePath, imageOrientation);
				imgUtils.deleteCurrentUri();
				// Every sent image uses id 1, file name 1.jpg and a Base64 JPEG at quality 50.
				ImageRef imageRef = new ImageRef();
				imageRef.imageId = 1;
				imageRef.finishDownload = true;
				imageRef.imageObject = new JSONObject();
				String imageData = encodeBitmap(imageToSend);

				try {
					imageRef.imageObject.put("FileName", "1.jpg");
					imageRef.imageObject.put("MimeType", "jpg");
					imageRef.imageObject.put("ImageData", imageData);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				imageRef.needUpdate = true;
				imageRef.deviceVersionId = 1;
				if(sessionManager != null)
					sessionManager.addImageBlock(imageRef);
				// The bitmap is recycled after encoding, so imageToSend must not be drawn
				// afterwards.
				imageToSend.recycle();
				hideArrowPanel();
				if(sessionManager != null)
					showLoader();
			} catch (FileNotFoundException e1) {
				reportError(e1, null, false, false);
			}
		} else if(requestCode == CropImage.REQUEST_CROP && resultCode == 69) {
			Uri croppedUri = cameraUri;

			// The retry drops the saved orientation and crops the original cameraUri again into
			// the same output URI.
			imageOrientation = 0;
			imgUtils.deleteCurrentUri();
			CropImage.of(croppedUri, cropOutputUri).start(getActivity());

		} else if (requestCode == CropImage.REQUEST_CROP && resultCode == getActivity().RESULT_CANCELED) {
			// Cancelling removes the output row created by startImageCrop.
			imgUtils.deleteUri(cropOutputUri);
		}
	}

	private void startImageCrop() {

		// Each crop gets a fresh MediaStore row for its output; the source is the camera shot or
		// the gallery pick.
		cropOutputUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

		CropImage.of(cameraUri, cropOutputUri).start(getActivity());
	}

	/**
	 * Null gives an empty string; otherwise JPEG quality 50 is Base64-encoded with DEFAULT flags,
	 * which insert line breaks.
	 */
	private String encodeBitmap(Bitmap bitmap) {
		String encoded;

		if (bitmap == null)
			encoded = "";
		else {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);
			encoded = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
		}
		return encoded;
	}

	/**
	 * Returns null when the string is not valid Base64, which throws and is swallowed, or when the
	 * bytes are not a decodable image.
	 */
	final Bitmap decodeBitmap(String encodedImage){
		Bitmap imageBitmap = null;
		try{
			byte[] imageData = Base64.decode(encodedImage, Base64.DEFAULT);
			imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}catch(Exception e){
			e.getMessage();
		}

		return imageBitmap;
	}

	/**
	 * These three helpers post without checking getActivity(), so they require an attached
	 * activity.
	 */
	public void showTextDialogUi(){
		getActivity().runOnUiThread(new ShowTextDialogRunnable(this));
	}

	public void showCallDialogUi() {
		getActivity().runOnUiThread(new ShowCallDialogRunnable(this));
	}

	public void closeSessionUi(){
		getActivity().runOnUiThread(new CloseSessionRunnable(this));
	}

	/**
	 * Posts the amplitude and limit to LevelVisibilityUpdater on the UI thread.
	 */
	final void updateVolumeMeter(final int amplitude, final int limit) {
		getActivity().runOnUiThread(new LevelVisibilityUpdater(this, amplitude, limit));
	}

	/**
	 * A null, empty or single-space what logs the exception message alone. With light set, the
	 * message is followed by "(CONT): " and what. Otherwise what replaces the message. Every case
	 * also sends an analytics exception hit flagged with fatal.
	 */
	final void reportError(Exception er, String what, boolean light, boolean fatal){
		if(what == null || what.equalsIgnoreCase("") || what.equalsIgnoreCase(" "))
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), er)+": "+er.getMessage(), 'e', "Weyi-MTTextActivity.", true);
		else if(light){
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), er)+": "+er.getMessage()+"\n(CONT): "+what, 'e', "Weyi-MTTextActivity.", true);
		}else{
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), er)+": "+what, 'e', "Weyi-MTTextActivity.", true);
		}
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), er)).setFatal(fatal).build());
	}
	
	/**
	 * This helper, showMessage and dismissLoader do nothing when detached.
	 */
	public void showLoader() {
		if (getActivity() != null){
			getActivity().runOnUiThread(new ShowLoaderTask(this));
		}
	}
	
	public void showMessage(String message) { 
		if (getActivity() != null)
			getActivity().runOnUiThread(new ShowMessageTask(this, message));
	}
	
	public void dismissLoader() {
		if (getActivity() != null){
			getActivity().runOnUiThread(new DismissLoaderTask(this));
		}
	}
}
