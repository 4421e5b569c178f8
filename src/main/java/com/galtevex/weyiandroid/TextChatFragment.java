/*
 * Hosts a full-screen text chat inside a dialog fragment: onCreateDialog builds a black, untitled
 * window, and onResume binds the inflated layout's buttons, input box and message list each time
 * the fragment resumes, then attaches to a chat session obtained from the static connection.
 * Session blocks are copied into the ChatAdapter by loadMessages. New text is pushed with
 * addTextBlock, and camera or gallery photos pass through a crop step before addImageBlock; both
 * are followed by refreshView. Callbacks change the UI by posting small task objects, built with
 * the self reference, to the UI thread. onResume must run before most helpers, because it assigns
 * the views they touch, and the crop URIs, orientation and scrollIndex carry state between
 * lifecycle and result callbacks.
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
import android.media.ExifInterface;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevex.weyiandroid.adapters.ChatAdapter;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.CustomerPrefs;
import com.galtevex.weyiandroid.libs.ImageRef;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.libs.MtManager;
import com.galtevex.weyiandroid.libs.SessionInfo;
import com.galtevex.weyiandroid.libs.TextBlock;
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

public class TextChatFragment extends DialogFragment{
    //Variable declarations
    LinearLayout iconButtonLayout, iconTextLayout;
    LinearLayout volumeView;
    MtManager chatSession;
    private AlertFinishDialog progressDialog;
    LoadingDialog loadingDialog;
    /**
     * Only ever set to 0, in onResume, in this class.
     */
    private int viewState;
    /**
     * Set to the uptime clock at each onResume after the view checks pass.
     */
    private long startTime;
    private SessionInfo userSettings;
    private CustomerPrefs settingsStore;
    private AppSettings sessionManager;
    Bitmap userAvatar, defaultAvatar;
    /**
     * Static, so every instance shares one connection; when it is null, onResume binds the views
     * but never obtains a chatSession, and session-dependent helpers then do nothing.
     */
    public static WeyiConnection connection;
    // Views
    RelativeLayout audioRecordView, microphoneLayout;
    View volumeLevel1, volumeLevel2, volumeLevel3, volumeLevel4, volumeLevel5, volumeLevel6;
    TextView audioRecordText, audioCountdownText;
    private TextView cameraLabel;
    private TextView galleryLabel;
    private TextView microLabel;
    private TextFragment textDialog;
    /**
     * Source image for cropping: the MediaStore row created for a camera shot, or the URI a
     * gallery pick returned. The crop-restart branch reuses it.
     */
    private Uri cameraUri;
    private String imagePath;
    /**
     * EXIF rotation read from the source before cropping and applied to the cropped bitmap
     * afterwards. A crop restart resets it to ORIENTATION_UNDEFINED.
     */
    private int imageOrientation;
    quarterView quarterView;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    boolean isGalleryPick;
    /**
     * Set to false by openCamera and true by openGallery; onActivityResult routes by request code
     * instead.
     */
    private boolean pickFromGallery;
    ImageView imageView2;
    private TextView galleryText;
    private TextView cameraText;
    RecordCountDownTimer recordCountdown;
    boolean countingDown;
    AudioChatFile audioChatFile;    
    boolean audioPlaying;   
    ImageView tutorialImage;
    private TextView emptyText; 
    private ImageView emptyLogo;
    private RelativeLayout baseLayout;
    
    private ImageViewDialogFragment imageDialog;
    //End view declarations
    public MainHomeActivity activity;
    SelectTranslationLanguageDialog languageDialog;
    ChatAdapter adapter;
    PullToRefreshListView messageList;
    /**
     * Assigned in onCreate and handed to every listener and UI task, so they all act on this one
     * retained instance.
     */
    TextChatFragment self;
    EditText chatInput;
    private ChatFragmentHolder inputWatcher;
    private ImageButton closeAudioButton, closeButton;
    ImageButton optionsArrowButton, cameraButton, galleryButton, microphoneButton, microphoneBackgroundButton;
    Button enterButton, translateFromButton, translateToButton;
    private ImageView translateSwitchImage;
    private RelativeLayout applicationStatusView;
    private Button internetIssueButton;
    boolean isPaused = false;
    int pendingState = 0;

    private boolean tutorialShown = false;

    private String trackerPrefix = "DialogFragment~";
    private String screenName = "DPTTextActivity";
    /**
     * Index in chatSession.blocks of the first block the adapter already showed, found by
     * loadMessages. It is reset to 0 in onResume and onPause, and 0 selects the
     * PositionRefreshTask2 path.
     */
    int scrollIndex = 0;   
    boolean pendingCapture = false;
    Timer refreshTimer = null;
    /**
     * Request codes compared in onActivityResult; crop results arrive under CropImage.REQUEST_CROP
     * instead.
     */
    private final int cameraRequestCode = 1;
    private final int galleryRequestCode = 2;        
    boolean dataLoaded = false;
    AudioChatFile currentAudio = null;
    private long lastUpdateTime = 0;

    private RelativeLayout.LayoutParams micLayoutParams;
    View rootView;
    /**
     * onPause clears pending messages of one what code from this handler so they do not fire while
     * paused.
     */
    final Handler uiHandler = new DelayedDismissHandler(this);

    Timer countdownTimer;
    TimerTask countdownTask;
    int audioSecondsLeft;
    int audioElapsed;
    /**
     * Cropped, rotated image waiting to be sent. It is recycled right after being encoded and
     * handed to the session.
     */
    Bitmap bitmapToSend;

    /**
     * Empty MediaStore row created by startImageCrop as the crop destination. The success branch
     * reads it, a restart reuses it, and a cancel deletes it.
     */
    private Uri cropOutputUri;
    ChatPhoto chatDataManager;
	    
    public TextChatFragment() {
    	   	
    }    
    
    

    /**
     * Full-screen dialog with a flip animation
     */
		@Override
	    public Dialog onCreateDialog(Bundle savedInstance)
	    {
	        //create a Relative Layout to pass into the dialog fragment
	        RelativeLayout tempLayout = new RelativeLayout(getActivity());
	        // Both this layout and the window layout set further down use MATCH_PARENT, so the
	        // dialog covers the whole screen.
	        tempLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	      
	        //create a new dialog
	        Dialog settingsDialog = new Dialog(getActivity());    		
	        
	        //Removes default title and sets to full window size.
	        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // assign the layout you made to the fragment
	        settingsDialog.setContentView(tempLayout);
	        // black background
	        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	        // set layout params for window of dialog
	        settingsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	    
	        //set flip animation to dialog, animation source in styles.xml
	        WindowManager.LayoutParams lp = settingsDialog.getWindow().getAttributes();
	        lp.windowAnimations = R.style.FlipDialogAnimation; 
	        
	        //for backbutton listener
	        settingsDialog.setOnKeyListener(new HistoryBackKeyListener(this));
	        
	        // DialogFragment places the view from onCreateView into this dialog as its content.
	        return settingsDialog;        
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
			// Builds the tracker, crash handler and dialog objects once per instance; later
			// resumes reuse them.
			super.onCreate(savedInstanceState);
			//Setup analytics
			analyticsTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
			// Wraps whatever handler is already installed, except an earlier CrashReporter.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.analyticsTracker,
				Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
			// The screen name is the prefix joined to the screen name, giving one screen view hit
			// per onCreate.
			this.analyticsTracker.setScreenName(this.trackerPrefix + this.screenName);
			this.analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());           		
			
			progressDialog = new AlertFinishDialog();
	
	        loadingDialog = new LoadingDialog();
			
	        // Users cannot dismiss this progress dialog with back or an outside touch.
	        progressDialog.setCancelable(false);
	        
	        self = this;
			
	        // Retaining the instance keeps fields such as adapter, chatSession and inputWatcher
	        // across activity recreation. That is why onResume builds the adapter only when it is
	        // still null.
	        setRetainInstance(true);        
	    }
	    
                 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	// Sets the flip animation on the host activity's window attributes as well as on the
	    	// dialog's.
	    	WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	        lp.windowAnimations = R.style.FlipDialogAnimation; 

	        View view = inflater.inflate(R.layout.mt_activity_text_chat, container, false);
	        // onResume returns before any view binding while this is null.
	        rootView = view;	        
	        return view;   
	    }
	    
	    @Override
	    public void onResume() {        
	        super.onResume();
	        // Clears the waiting flag that onPause sets, so the session is active again.
	        if(chatSession!=null){
	        	chatSession.waiting = false;
	        }
	        
	        // The settings helpers are rebuilt on every resume, so values changed elsewhere are
	        // read fresh.
	        sessionManager = new AppSettings(getActivity().getApplicationContext(), getActivity());
	        settingsStore = new CustomerPrefs(getActivity().getApplicationContext());
	        ImageUtils imageUtils = new ImageUtils();
	        // Load user settings here
        	if(!sessionManager.isTrial()){
	        	// Any exception while loading the customer leaves userAvatar holding its previous
	        	// value.
	        	try {
					userSettings = settingsStore.loadCustomer();
					// A null thumbnail, or one equal to either decoded placeholder, gives messages
					// only the default avatar.
					if (userSettings.thumbnail != null &&
						!userSettings.thumbnail.equals(imageUtils.decodeBase64("")) &&
						!userSettings.thumbnail.equals(imageUtils.decodeBase64(" ")))
					{
						this.userAvatar = userSettings.thumbnail;
					}else{
						this.userAvatar = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}else{
            	this.userAvatar = null;
        	}
            // Reset so the next loadMessages starts from the top of the block list.
            scrollIndex = 0;
	                   
            defaultAvatar = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.avatar_square_female);
	
	        //Defaults
	        if(rootView == null || !isAdded()) return;
	        
	        // Every lookup below depends on the layout inflated in onCreateView; views come back
	        // fresh after view recreation, so listeners are attached again each time.
	        this.startTime = SystemClock.uptimeMillis();
	               
	        this.quarterView = (quarterView)rootView.findViewById(R.id.quarterview);
	        this.optionsArrowButton = (ImageButton)rootView.findViewById(R.id.options_arrow);
	        this.iconButtonLayout = (LinearLayout)rootView.findViewById(R.id.icon_button_layout);
	        this.iconTextLayout = (LinearLayout)rootView.findViewById(R.id.icon_text_layout);
	
	        optionsArrowButton.setOnClickListener(new ArrowClickListener(self));        
	        //set action button
	        enterButton = (Button) rootView.findViewById(R.id.enter_button);
			
	        // Labels take their text from UiConfigHandler, using the resource string as the key or
	        // default.
	        enterButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_6)));
	        enterButton.setTextColor(Color.WHITE);
	        enterButton.setOnClickListener(new ActionClickListener(self));	     
	        
	        this.cameraText = (TextView)rootView.findViewById(R.id.camera_text);
	        this.galleryText= (TextView)rootView.findViewById(R.id.gallery_text);
	        cameraText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_1)));
	        galleryText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_2)));
	        
	        cameraButton = (ImageButton)rootView.findViewById(R.id.cameraButton);
	        cameraButton.setOnClickListener(new MessageClickListener(self));
	        
	        galleryButton = (ImageButton)rootView.findViewById(R.id.galleryButton);   
	        galleryButton.setOnClickListener(new ButtonClickListener(self));
	
	        microphoneButton = (ImageButton)rootView.findViewById(R.id.microphoneButton);
	        microphoneBackgroundButton = (ImageButton)rootView.findViewById(R.id.microphoneButtonBackground);
	        microphoneLayout = (RelativeLayout)rootView.findViewById(R.id.microphoneButton_layout_boundries);     
	        closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
	        closeButton.setOnClickListener(new RetryClickListener(self));
	
	        translateFromButton = (Button) rootView.findViewById(R.id.translate_from_button);
	        translateFromButton.setOnClickListener(new CancelClickListener(self));
	        translateToButton = (Button) rootView.findViewById(R.id.translate_to_button);
	        translateToButton.setOnClickListener(new ConfirmClickListener(self));
	
	        //Listen for switch button click
	        translateSwitchImage = (ImageView) rootView.findViewById(R.id.translate_switch_to_from_image);
	        
	        translateSwitchImage.setOnClickListener(new FragmentClickListener(self));
	                    
	        audioRecordView = (RelativeLayout)rootView.findViewById(R.id.AudioRecordView);
	        audioCountdownText = (TextView)rootView.findViewById(R.id.audio_countdown_text);
	
	        imageView2 = (ImageView)rootView.findViewById(R.id.imageView2);
	
	        volumeView = (LinearLayout)rootView.findViewById(R.id.volumeView);
	        volumeLevel1 = rootView.findViewById(R.id.mt_volume_meter_level_1);
	        volumeLevel2 = rootView.findViewById(R.id.mt_volume_meter_level_2);
	        volumeLevel3 = rootView.findViewById(R.id.mt_volume_meter_level_3);
	        volumeLevel4 = rootView.findViewById(R.id.mt_volume_meter_level_4);
	        volumeLevel5 = rootView.findViewById(R.id.mt_volume_meter_level_5);
	        volumeLevel6 = rootView.findViewById(R.id.mt_volume_meter_level_6);
	
	        audioRecordText = (TextView)rootView.findViewById(R.id.audioRecordText);
	
	        closeAudioButton = (ImageButton)rootView.findViewById(R.id.close_button);        
	        closeAudioButton.setOnClickListener(new TrimHistoryClickListener(self));
	        
	        
	        applicationStatusView = (RelativeLayout) rootView.findViewById(R.id.applicationStatusView);
	        internetIssueButton = (Button) rootView.findViewById(R.id.InternetIssueButton);
	        // The status view and its button start hidden, and viewState starts at 0, on every
	        // resume.
	        applicationStatusView.setVisibility(View.GONE);
	        this.internetIssueButton.setVisibility(View.GONE);
	        viewState = 0;
	        
	
	        // initLabels must run after rootView is set, because it looks up three label views in
	        // it.
	        initLabels();
	        
	        // Setup mic 
	        micLayoutParams = (RelativeLayout.LayoutParams)microphoneButton.getLayoutParams();
	        // The mic's original layout params are captured before the touch listener is attached.
	        microphoneButton.setOnTouchListener(new MicrophoneTouchListener(self));
	                        
	        // Default to hide the icon buttons
	        iconButtonLayout.setVisibility(View.GONE);
	        iconTextLayout.setVisibility(View.GONE);
	        
	        // Setup adapter
	        if(adapter == null){
	            // Built only once per retained instance, so repeated resumes do not register
	            // duplicate data observers.
	            adapter = new ChatAdapter(getActivity().getApplicationContext(), R.layout.mt_activity_text_chat, null, self);
	            adapter.registerDataSetObserver(new MessageListObserver(self));
	        }
	        
	        this.messageList = (PullToRefreshListView)rootView.findViewById(R.id.chat_listview);
	        messageList.setDivider(null);
	        // The new list view is bound to the surviving adapter, so messages already loaded
	        // reappear.
	        messageList.setAdapter(adapter);
	
	        messageList.setOnRefreshListener(new SessionRefreshHandler(self));        
	         
	        chatInput = (EditText)rootView.findViewById(R.id.chat_text);
	        chatInput.setOnFocusChangeListener(new InputFocusListener(self));
	        // Limits typed messages to 140 characters.
	        chatInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });        
	        // Removing the old watcher first keeps exactly one ChatFragmentHolder listening when
	        // the same EditText is reused.
	        if(inputWatcher != null)
	            chatInput.removeTextChangedListener(inputWatcher);
	        inputWatcher = new ChatFragmentHolder(self);
	        chatInput.addTextChangedListener(inputWatcher);
	        updateLanguageLabels();
	        
	        // The tutorial appears once; clearing the flag keeps it hidden on later resumes.
	        if(sessionManager.isDptTutorialEnabled()) {
	            showTutorial();
	            sessionManager.setDptTutorialEnabled(false);
	        }
	        	        
	        if(connection!=null){
	    	    //Set up the chat session
	        	chatSession= connection.getDialogHelper(new ChatCallbackHandler(self),self);

	        	if(chatSession!=null){
		        	chatSession.waiting = false;
	        	}else{
	        		return;
	        	}
	        	//Reset language code
	        	if(!sessionManager.getToken().equalsIgnoreCase(chatSession.deviceLanguage)){
	            	chatSession.deviceLanguage = sessionManager.getToken();
	            	chatSession.started = false;
	        	}	
	
	        	//Update the language id if it has changed.
		        if(sessionManager.getSystemLanguageId() != chatSession.deviceLanguageId){
		            chatSession.deviceLanguageId = sessionManager.getSystemLanguageId();
		            chatSession.started = false;
		            chatSession.needsNewSession = true;
		        }

		                
	        	//If the session hasn't started yet start it, otherwise just display the data
	        	if(!chatSession.started){	
					refreshView();
					chatSession.start2();
	        	}else{
	                //Have the adapter that exists load the data
	                if(adapter.items.size() == 0){
	                    loadMessages();
	                    if(chatSession.blocks.size() == 0){
	                        showEmptyState();
	                    }
	                    else{
	                        hideEmptyState();
	                    }
	                } else {
	                    scheduleRefresh();
	                }
	                
	                // Called on the UI thread here, so runOnUiThread runs the updater immediately.
	                getActivity().runOnUiThread(new LanguageNameUpdater(self));
	        	}
	        	
		        }    
	    }

	    final AudioPlaybackCallback createRefreshCallback(){
	        // Each call returns a new bridge bound to this fragment.
	        return new ChatViewStateBridge(this);
	    }
	    
	    private void showTutorial(){
	        this.tutorialImage = (ImageView)rootView.findViewById(R.id.tutorial_imag);
	        this.tutorialImage.setVisibility(View.VISIBLE);
	        // Language id 2 selects the cn instruction image; any other id selects the en one.
	        if(this.sessionManager.getSystemLanguageId() == 2){
	        this.tutorialImage.setBackgroundResource(R.drawable.dpt_instruction_page_cn);      
	        } else {
	        this.tutorialImage.setBackgroundResource(R.drawable.dpt_instruction_page_en);      
	        }
	        tutorialImage.setOnTouchListener(new PreviewTouchListener(self));

	    }


	    final void showEmptyState(){
	        // Views are looked up on each call, so this works after view recreation; the base
	        // layout becomes clickable while shown.
	        this.baseLayout = (RelativeLayout)rootView.findViewById(R.id.base_layout);
	        this.baseLayout.setVisibility(View.VISIBLE);

	        this.emptyText = (TextView)rootView.findViewById(R.id.empty_text);
	        this.emptyText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.dpt_base_text)));
	        
	        this.emptyLogo = (ImageView)rootView.findViewById(R.id.empty_logo);
	        this.emptyLogo.setImageResource(R.drawable.weyidpt);
	        
	        baseLayout.setEnabled(true);
	        baseLayout.setOnClickListener(new ShowKeyboardOnClickListener(self));

	    }
	 
	    final void hideEmptyState(){
	        this.baseLayout = (RelativeLayout)rootView.findViewById(R.id.base_layout);
	        this.baseLayout.setVisibility(View.GONE);
	    }

	    //Perform on a UI thread
	    final void updateLanguageLabels(){
	    	// Does nothing once the fragment is detached, because there is no activity to post to,
	    	// or before onResume has attached the session (the first open asks before that).
	    	if(getActivity()!=null && chatSession!=null){
	    		getActivity().runOnUiThread(new UpdateLanguageLabelsTask(self));
	    	}
	    	
	    }

	    private void scheduleRefresh(){

	        // Posting with a 500 ms delay to the list lets pending adapter changes lay out before
	        // the task runs.
	        this.messageList.postDelayed(new ScrollToBottomTask(self), 500);
	        
	    }

	    //Load all the messages into the display and scroll to the bottom
	    public void loadMessages(){        
	        // scrollToBottom posts only while attached. The rebuild below needs both chatSession
	        // and a non-null blocks list.
	        scrollToBottom();
	        
	        if(chatSession!=null){
	            getActivity().runOnUiThread(new NotifyDataChangedTask(self));
	        
	            if(chatSession.blocks==null){
	            	return;
	            }
	            //If the adapter is not the same size as the session, reload
	            if(this.adapter.items.size()!=chatSession.blocks.size()){
	                MessageItem lastDisplayedItem;
	                //If there are no current items don't compare them
	                if(this.adapter.items.size() == 0){
	                    lastDisplayedItem = null;
	                    Log.i("WEYIAdapter","size 0");
	                }
	                else {
	                    // Adapter item 0 is the oldest message on screen; the loop prepends older
	                    // blocks before it.
	                    lastDisplayedItem = this.adapter.getChatItem(0);
	    	            Log.i("WEYIAdapter","size > 0");
	                }
	                
	                int index = 0;
	            
	                // Example: blocks [A,B,C,D], adapter showing [C,D]. A goes to index 0 and B to
	                // index 1; C matches the saved item's block id, so scrollIndex becomes 2 and
	                // the adapter reads [A,B,C,D]. If nothing matches, every block is prepended.
	                for(TextBlock block : chatSession.blocks){
	                    //Stop at the block the adapter already shows first
	                    if(lastDisplayedItem!=null && lastDisplayedItem.player!=null && lastDisplayedItem.player.textBlockId == block.textBlockId){
	                	    // indexOf returns the first equal block, which is this one unless
	                	    // equals treats two blocks alike.
	                	    scrollIndex = chatSession.blocks.indexOf(block);
	                	    break;
	                    }
	
	                    MessageItem messageItem = new MessageItem("");
	                   
	                    // The uploaded flag is the inverse of the block's done flag.
	                    messageItem.uploaded = !block.done;

	                    // Either an MT failure or a network failure shows the failed icon.
	                    messageItem.statusIcon = (block.mtFailed || block.networkFailed) ? R.drawable.status_failed: R.drawable.status_success;                                        

	                    messageItem.preview = defaultAvatar;
	                    if(userAvatar != null){
	                        messageItem.thumbnail = this.userAvatar;
	                    }

	                    messageItem.title = block.responseContent;
	                    messageItem.description = block.content;
	                    messageItem.player = block;           
	                    adapter.insertItem(messageItem, index);
	                    Log.i("WEYIAdapter","insert successful");
	                    index++;
	                    // The session listener is told of each restored block right after its item
	                    // is inserted.
	                    this.chatSession.listener.onTextBlockRestored(block);
	                }
	
	                updateLanguageLabels();  
	                
	                // scrollIndex stays 0 when nothing matched or when the match was the very
	                // first block, with nothing inserted. Both cases take the PositionRefreshTask2
	                // path plus a delayed refresh.
	                if(scrollIndex == 0){
	                    messageList.postDelayed(new PositionRefreshTask2(self), 1000);
	                    scheduleRefresh();
	                }else{
	                    messageList.postDelayed(new PositionRefreshTask3(self), 1000);    	
	                }
	            }
	            else{                    
	                // Counts already match, so no items are built; only the delayed refresh tasks
	                // run.
	                messageList.postDelayed(new PositionRefreshTask(self), 1000);
	                scheduleRefresh();
	            }            
	        }
	    }

		  final void showLoading(){
	    	// Does nothing while detached, since there is no activity to post to.
	    	if(getActivity()!=null){
	    		getActivity().runOnUiThread(new EnableLeftButtonTask(self));
	    	}
	    }
	    
	    final void hideLoading(){
	    	if(getActivity()!=null){
	    		getActivity().runOnUiThread(new EnableRightButtonTask(self));
	    	}
	    }	    
	  
	    @Override
	    public void onPause() {
	    	super.onPause();

	        // Sets the session's waiting flag, which onResume clears again.
	        if(this.chatSession != null){
		        this.chatSession.waiting = true;
	        }

	        if(audioChatFile != null){
		        // Playback is toggled only while audioPlaying is true, because a toggle on a
		        // stopped file would start it instead.
		        if(audioPlaying){
		               // We are playing something, so we have to stop
		               this.audioChatFile.togglePlayback();
		               this.audioPlaying = false;
		        }
	        }

	    	// Resets scrollIndex so the next loadMessages starts from 0.
	    	scrollIndex = 0;
	    	uiHandler.removeMessages(4864);

	    	FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been paused!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	    }
	    
	    @Override
	    public void onDestroyView() {
	    	super.onDestroyView();
	    	FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has called on Destroy View!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	    }
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been destroyed!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	    }	    

	    @Override
	    public void onDetach() {
	        super.onDetach();
	        try {
	            // Looks up the field two superclasses above TextFragment and clears it on this
	            // fragment. A missing field or an access failure is rethrown unchecked and
	            // propagates out of onDetach.
	            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);
	        } catch (NoSuchFieldException e) {
	            throw new RuntimeException(e);
	        } catch (IllegalAccessException e) {
	            throw new RuntimeException(e);
	        }
	        
        	FileLogger.getInstance().log("**\n****\n******\n********\nThe text chat activity has been Detached!********\n******\n****\n**", 'd', "Weyi-MTTextActivity.", false);
	    }
	    
	    public void runGarbageCollection(){
	        // These calls only ask the VM to run finalizers and collect; they guarantee neither.
	        System.runFinalization();
	        Runtime.getRuntime().gc();
	        System.gc();
	    }
	    
	//  ------------------------------Helper Methods---------------------------------------------------------------------
	    //Initializes all the labels
	    private void initLabels(){
	        // Labels take their text from UiConfigHandler with resource strings as keys or
	        // defaults; rootView must already be set.
	        this.cameraLabel = (TextView)rootView.findViewById(R.id.CameraLabel);
	        this.galleryLabel = (TextView)rootView.findViewById(R.id.GalleryLabel);
	        this.microLabel = (TextView)rootView.findViewById(R.id.MicroLabel);	
	
	        cameraLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_1)));
	        galleryLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_2)));
	        microLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.content_button_3)));
	    }

	    //Displays text content on another dialog fragment
	    public void showTextDialog(String text)
	    {
	    	// A new TextFragment is shown only when none exists or the last one is not visible;
	    	// while one is visible, the call is ignored and its text dropped.
	    	if(this.textDialog == null){
		    	this.textDialog = new TextFragment();
	            this.textDialog.text = text;
	            textDialog.show(getFragmentManager(), "textView");
	    	}else if(!this.textDialog.isVisible()){
	            this.textDialog = new TextFragment();
	            this.textDialog.text = text;
	            textDialog.show(getFragmentManager(), "textView");    		
	    	}
	    	
	    }

        public void showImageDialog(Bitmap bitmap)
        {
	        // Same rule as showTextDialog: while an image dialog is visible, the new bitmap is not
	        // shown.
	        if(this.imageDialog == null){
		        this.imageDialog = new ImageViewDialogFragment();
                this.imageDialog.bitmap = bitmap;
                imageDialog.show(getFragmentManager(), "imageView");
	        }else if(!this.imageDialog.isVisible()){
                this.imageDialog = new ImageViewDialogFragment();
                this.imageDialog.bitmap = bitmap;
                imageDialog.show(getFragmentManager(), "imageView");
	        }
        }

	    final void  startRecording(String encryptedText){        
	        // Both recording counters restart at zero, and the view shows the given text in black
	        // before the sound meter task is posted.
	        audioSecondsLeft = 0;
	        audioElapsed = 0;
	
	        audioRecordView.setVisibility(View.VISIBLE);
	        audioRecordText.setText(encryptedText);     
	        audioRecordText.setTextColor(Color.BLACK);            
	        getActivity().runOnUiThread(new StartSoundMeterTask(self));
	    }
	
	    final void showTextOverlay(String content, boolean isError){
	        // Posts to the activity without a null check, so this must run while the fragment is
	        // attached.
	        getActivity().runOnUiThread(new SetTextColorTask(self,content,isError));
	    }
	    
	    //Set the text to the recording view
	    final void setRecordingState(String state, boolean hide) {
	    	
	        // The mic is disabled on both paths; this method never re-enables it.
	        microphoneButton.setEnabled(false);
	        
	        if(hide){
	        	
            getActivity().runOnUiThread(new HideIndicatorTask(self));
	        	
	        }else{
            getActivity().runOnUiThread(new SetErrorTextTask(self, state));
        	
            // new Handler() binds to the calling thread's Looper, so the caller must own one; the
            // second task runs about one second after the error text.
            new Handler().postDelayed(new HideIndicatorTask2(self), 1000);
	        
	        }
	    }
	    
	    /**
	     * Example: first visible position 10 with 5 children covers 10 to 14. pos 12 returns child
	     * 2; pos 20 returns a fresh, unattached view from the adapter.
	     */
	    public View getChildViewAt(int pos, ListView listview){
	        final int firstListItemPosition = listview.getFirstVisiblePosition();
	        final int lastListItemPosition = firstListItemPosition + listview.getChildCount() - 1;
	        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	            return listview.getAdapter().getView(pos, null, listview);
	        } else {
	            final int childIndex = pos - firstListItemPosition;
	            return listview.getChildAt(childIndex);
	        }
	    }
	
	    /**
	     * Returns false only when there is no session. The text is read before setText clears the
	     * box, and refreshView only posts its task, which runs later.
	     */
	    final boolean sendTextMessage(){
	        boolean success = false;
	        
	        if(chatSession != null){
	            chatSession.addTextBlock(this.chatInput.getText().toString());
	            Log.i("TextNullBugWeyi","before");  
	            refreshView();
	            chatInput.setText("");
	            Log.i("TextNullBugWeyi","after");  

	            success = true;
	        }        
	
	        return success;
	    }

		public void hideKeyboard(Activity context){
	        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(
        			Context.INPUT_METHOD_SERVICE); 

	        // The window token comes from rootView; the passed activity only supplies the input
	        // service.
	        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(),
	                        0);
		}

		public void onArrowClick(View view){
			// INVISIBLE shows the panel. Otherwise hideOptionsArrow runs, which acts only on
			// VISIBLE, so a GONE panel stays unchanged.
			if(quarterView.getVisibility()==View.INVISIBLE){
				showOptionsArrow();
			}else{
				hideOptionsArrow();
			}
		}
	
	    //Show the options
	    private void showOptionsArrow(){
	    	// The guard stops repeated calls from restarting the animation; the listener receives
	    	// the view so it can react when the animation ends.
	    	if(quarterView.getVisibility()==View.INVISIBLE){ 	    	      
	    	    quarterView.invalidate();
	    		quarterView.setVisibility(View.VISIBLE);
	    		if(optionsArrowButton!=null){
	    			optionsArrowButton.setSelected(true);	    		
	    		}
	    		Animation pulseMessage = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_popup);
	    		pulseMessage.setAnimationListener(new PopupShowListener(quarterView));
	    	    quarterView.requestLayout();
	    		quarterView.startAnimation(pulseMessage);
	    	}	
	
	    }
	
	    //Hide the options
	    final void hideOptionsArrow(){
	    	// Acts only on a visible panel, so calling it while hidden does nothing.
	    	if(quarterView.getVisibility()==View.VISIBLE){
	    		quarterView.invalidate();
	    		if(optionsArrowButton!=null){
	    			optionsArrowButton.setSelected(false);
	    		}
		        Animation pulseMessage = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_popup_back);
		        pulseMessage.setAnimationListener(new PopupHideListener(quarterView));
		    	quarterView.requestLayout();
				quarterView.startAnimation(pulseMessage);
	    	}	
	
	    }
	
	    public void openCamera(View v)
		{
	        this.pickFromGallery = false;
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        
			// Requires fully writable storage; otherwise a toast is shown and no capture starts.
			if(this.isSdCardMounted(true)) {
				ContentValues values = new ContentValues();
				// The empty MediaStore row becomes the capture target, and the URI is stored in
				// the CameraCapture singleton, which the result branch reads back.
				this.cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
				CameraCapture.getInstance().setImageUri(cameraUri);
						
				intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
				
	        	// Started from the host activity, so the result reaches this fragment's
	        	// onActivityResult only if the activity forwards it.
	        	getActivity().startActivityForResult(intent, this.cameraRequestCode);
			}
			else {
				Toast.makeText(getActivity(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
			}

		}

	    public void openGallery(View v)
		{
	        this.pickFromGallery = true;
			if(this.isSdCardMounted(true)) {
		        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        		 
				getActivity().startActivityForResult(intent, this.galleryRequestCode);
			}
			else {
				Toast.makeText(getActivity(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
			}
		
		} 	
		
		public boolean isSdCardMounted(boolean checkWritePermission) {
		    String state = Environment.getExternalStorageState();
		    // With true, only a full mount counts; with false, a read-only mount also passes. Both
		    // callers pass true.
		    return (Environment.MEDIA_MOUNTED.equals(state) || 
		    	(!checkWritePermission && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)));  
		}    

	    // Override so we can do something when the user selects an image or takes a picture
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        // The three request codes are checked by independent ifs. Crop success is handled by
	        // the crop block; result 69 and cancel are handled by the last block.
	        ImageUtility util = new ImageUtility(rootView.getContext());
	        // Camera route
	        if(requestCode == cameraRequestCode) {
	            if (resultCode == getActivity().RESULT_OK) {
	                try{
		                this.bitmapToSend = null;
		                
		                // The URI is read back from CameraCapture rather than from the field set
		                // in openCamera.
		                this.cameraUri = CameraCapture.getInstance().getImageUri();
		                
		                // Path and EXIF rotation are captured before cropping, because the crop
		                // branch applies them to the cropped output.
		                this.imagePath = util.getImagePath(this.cameraUri);
		                this.imageOrientation = util.getExifRotation(cameraUri, this.imagePath);
		                
		                startImageCrop();
	                }
	                catch(Exception e){
	                	reportError(e, null, false, false);
	                	Toast.makeText(getActivity().getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.camera_error)) + "\n"+UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.another_try)), Toast.LENGTH_LONG).show();
	                }
	            }
	        }

	        
	        // Gallery route
	        if (requestCode == galleryRequestCode) {
		
	                if (resultCode == getActivity().RESULT_OK) 
	                {
	                	try {
	                	
	                    // A null result Intent throws here and ends in the catch below, which
	                    // shows the gallery error toast.
	                    this.imagePath = util.getImagePath(data.getData());
	                    
	                    this.cameraUri = data.getData();
						this.imageOrientation = util.getExifRotation(cameraUri, this.imagePath);                    	
	                    
	                    startImageCrop();
	                    
	                    }catch(Exception e){
		                reportError(e, null, false, false);
	                	Toast.makeText(getActivity().getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.gallery_error)) + "\n" + UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.another_try)), Toast.LENGTH_LONG).show();
	                }
	            }
	        }
	 		
	        // Crop route
	        if (requestCode == CropImage.REQUEST_CROP) {
	        	if (resultCode == getActivity().RESULT_OK) {
	                 // The cropped image is read from the row created in startImageCrop.
	                 Uri outputUri = this.cropOutputUri;

	            	this.imagePath = util.getImagePath(this.cropOutputUri);

		            try{
						// A missing crop output throws FileNotFoundException, caught at the end of
						// this block; other exceptions are not caught here.
						this.bitmapToSend = util.decodeScaled(outputUri);
						
						this.bitmapToSend = util.applyRotation(this.bitmapToSend, this.imagePath, this.imageOrientation);
						
						util.deleteCurrentUri();

						// Add the image
						ImageRef newImageRef = new ImageRef();
						newImageRef.imageId = 1;
						newImageRef.finishDownload = true;
						newImageRef.imageObject = new JSONObject();
						
						// Encoding must happen before the bitmap is recycled below, since
						// compressing a recycled bitmap fails.
						String encoded = this.encodeBitmap(this.bitmapToSend);

						// A JSONException is only printed, and the reference is still handed to
						// the session.
						try {
							newImageRef.imageObject.put("FileName", "1.jpg");
							newImageRef.imageObject.put("MimeType", "jpg");
							newImageRef.imageObject.put("ImageData", encoded);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						newImageRef.needUpdate = true;
						newImageRef.deviceVersionId = 1;
					
						// Without a session the image is dropped, though the bitmap is still
						// recycled and the view refreshed.
						if(this.chatSession != null){
							this.chatSession.addImageBlock(newImageRef);
						}
						
						this.bitmapToSend.recycle();
						
	            	     hideOptionsArrow();
		            
		            	refreshView();
		            	
		            	
		            }
		            catch(FileNotFoundException fnfe){
		            	this.reportError(fnfe, null, false, false);
		            }
	        	}
	        }
	        
	        // Result 69 restarts the crop from the source image in cameraUri into the same output,
	        // and forgets the saved orientation.
	        if(requestCode == CropImage.REQUEST_CROP && resultCode == 69) {
                Uri sourceUri = this.cameraUri;
                
	            // Resetting the orientation means the restarted crop is not rotated by the earlier
	            // EXIF value.
	            imageOrientation = ExifInterface.ORIENTATION_UNDEFINED;

	            util.deleteCurrentUri();

	            CropImage.of(sourceUri, this.cropOutputUri)
	            .start(getActivity());

	        } else if(requestCode == CropImage.REQUEST_CROP && resultCode == getActivity().RESULT_CANCELED) {
                // Cancelling deletes the empty output row so it does not remain in the media
                // store.
                util.deleteUri(this.cropOutputUri);
	        }
	   
	    }
	
	    private void startImageCrop(){
   			// Each crop gets a new empty MediaStore row as its destination, and the crop is
   			// launched from the host activity.
   			this.cropOutputUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
   		
            CropImage.of(this.cameraUri, this.cropOutputUri)
   		 	.start(getActivity());

	    }
	    
	    private String encodeBitmap(Bitmap bitmapSource){
	    	// A null bitmap yields an empty string rather than null.
	    	String encodedImage = "";
	    	
	    	if(bitmapSource!=null){
	    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    		// JPEG at quality 50; Base64.DEFAULT inserts line breaks into the encoded text.
	    		bitmapSource.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

	    		byte[] b = bytes .toByteArray();
	    		encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
	    	}

	    	
	    	return encodedImage;
	    	
	    }
	    
	    final Bitmap decodeBitmap(String imageEncoded){
	    	Bitmap newBitmap = null;
	    	// Bad Base64 throws and is swallowed; undecodable bytes make decodeByteArray return
	    	// null. Either way the result is null.
	    	try{
	    		byte[] b = Base64.decode(imageEncoded, Base64.DEFAULT);
	    		newBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
	    		
	    	}
	    	catch(Exception e){
	    		e.getMessage();	    		
	    	}
	    	
	    	return newBitmap;
	    }
	     
	    public void hideRecordingView(){    
	        // Posting here and in the next three methods does not check getActivity, so they must
	        // be called while attached.
	        getActivity().runOnUiThread(new ShowTextFragmentTask(self));
	    }
	
	    public void showRecordingHint(){   
	        getActivity().runOnUiThread(new ShowTextFragmentTask2(self));
	    }   
	
	    public void showConnectionError(){
	        getActivity().runOnUiThread(new CloseChatPanelTask(self));
	    }
	
	    final void updateVolumeMeter(int id, int maxLevel){
	        // Passes the meter id and maximum level through to the task unchanged.
	        getActivity().runOnUiThread(new LevelMeterUpdateTask(self,id,maxLevel));
	    }
	
		final void reportError(Exception ex, String date, boolean isContinuationException, boolean isWeyiException){
			
	  
			// A non-blank date is appended to the log line. Example: date "d" with continuation
			// false logs "<trace>: d"; with true it logs "<trace>: <message>\n(CONT): d". A null
			// or blank date logs "<trace>: <message>".
			if(date!=null&&!date.equalsIgnoreCase("")&&!date.equalsIgnoreCase(" ")){
				if(!isContinuationException){
					FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": "+ date, 'e', "Weyi-MTTextActivity.", true);			
				}else{
					FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": "+ ex.getMessage() + "\n(CONT): " + date, 'e', "Weyi-MTTextActivity.", true);			
				}
			}else{
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), ex) + ": "+ ex.getMessage(), 'e', "Weyi-MTTextActivity.", true);			
			}
	  
	        // Report the exception to analytics
			analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
	        .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), ex))
	        .setFatal(isWeyiException)
	        .build());
		}
	
	    //Trigger the view update after a callback
	    public void refreshView(){
	        // A no-op when detached, so session callbacks arriving after detach do not touch the
	        // UI.
	        if(this.getActivity() != null){
	            getActivity().runOnUiThread(new ShowLoaderDialogTask(self));
	        }       
	    }
	    
		//Show the text on the UI thread
	    public void showToast(String text){
	        // Dropped when detached; otherwise the text is shown through a posted task.
	        if(this.getActivity() != null){
	            getActivity().runOnUiThread(new ShowAlertTask(self, text));
	        }       
	    }

		//Scroll to bottom after a callback
	    public void scrollToBottom(){
	    	// Only posts while attached; loadMessages calls this before rebuilding the list.
	    	if(getActivity()!=null){
	    		getActivity().runOnUiThread(new DismissDialogTask(self));
	    	}
	    }
	    

	
}
