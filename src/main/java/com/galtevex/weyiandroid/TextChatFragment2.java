/*
 * Runs a full-screen chat dialog where a client exchanges text, photos and audio with a provider
 * through a shared static connection and a text session. Views are inflated once in onCreateView,
 * then looked up and wired to listener objects in onResume, which also attaches the session
 * listener to the connection. Photos go from the camera or gallery through an external crop step
 * and come back in onActivityResult, where they are attached to the last chat row and added to the
 * session's current block as Base64 PNG JSON. Two java.util.Timer fields, one for polling and one
 * for a countdown, drive periodic tasks that reach the UI through runOnUiThread. Errors go to the
 * file log and to the analytics tracker.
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevex.weyiandroid.adapters.ChatAdapter;
import com.galtevex.weyiandroid.chat.AudioChatFile;
import com.galtevex.weyiandroid.chat.AudioPlaybackCallback;
import com.galtevex.weyiandroid.chat.ChatPhoto;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.chat.ViewMoveAnimation;
import com.galtevex.weyiandroid.custom.crop.CropImage;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ImageRef;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.SenderRole;
import com.galtevex.weyiandroid.libs.TextSession;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.logging.CameraCapture;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;
import com.galtevex.weyiandroid.widgets.AlertFinishDialog;
import com.galtevex.weyiandroid.widgets.quarterView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class TextChatFragment2 extends DialogFragment
{
	/**
	 * Static, so every instance shares one connection; onResume replaces its text-session listener
	 * with one bound to the resumed fragment.
	 */
	public static WeyiConnection connection;
	TextSession chatSession;
	AlertFinishDialog alertFragment;
	/**
	 * Reset to zero on each resume along with pendingCount.
	 */
	private int retryCount;
	int pendingCount;

	/**
	 * Uptime in milliseconds at the last resume that found a view.
	 */
	private long uptimeStart;

	// Audio Record View
	private RelativeLayout audioRecordView;
	private View volumeMeterLevel1;
	private View volumeMeterLevel2;
	private View volumeMeterLevel3;
	private View volumeMeterLevel4;
	private View volumeMeterLevel5;
	private View volumeMeterLevel6;
	private TextView audioRecordText;

	// Mode Selection
	private TextView modeSelectLabel;
	RelativeLayout modeView;

	Button gcButton;
	Button dtButton;
	Button modeTopButton;
	/**
	 * Adapter index of the row that startPolling reads and animates.
	 */
	int chatPosition;
	private CircleImageView providerPicture;
	private TextView providerName;
	private TextView serviceTextView;

	private TextView cameraLabel;

	private TextView galleryLabel;
	private TextView microLabel;

	private RatingBar ratingBar;

	private TextFragment textDialog;
	/**
	 * EXIF rotation of the picked or captured image, applied to the cropped bitmap; the crop retry
	 * branch resets it to 0.
	 */
	private int imageRotation;
	private String imagePath;
	/**
	 * Set before each camera or gallery launch so the picture's source is known.
	 */
	private boolean fromGallery;
	private com.google.android.gms.analytics.Tracker tracker;
	private TextView cameraText;
	private TextView galleryText;
	private ImageViewDialogFragment imageDialog;

	quarterView quarterView;
	
	private Uri sourceUri;
	private Uri cropOutputUri;

	/**
	 * Holds the decoded, rotated crop result; it is cleared before a camera result is handled so
	 * an older image cannot be reused.
	 */
	private Bitmap pendingBitmap;
	AudioChatFile audioRecorder;

	/**
	 * Only onPause reads and clears this flag here, toggling the recorder when it is true.
	 */
	boolean isRecording;
	private Timer countdownTimer;
	public MainHomeActivity mainActivity;
	public Place providerInfo;
	ChatAdapter chatAdapter;
	
	ListView chatListView;
	TextChatFragment2 self;
	EditText chatText;
	private ChatInputWatcher inputWatcher;
	ImageButton optionsArrow;

	private ImageButton cameraButton;

	private ImageButton galleryButton;


	private ImageButton closeMediaButton;
	private Button closeButton;
	private Button phoneButton;

	Button internetIssueButton;
	Button providerStatusButton;
	Button callingButton;
	Button enterButtonView;
	RelativeLayout applicationStatusView;

	View rootView;

	LinearLayout iconButtonLayout;
	LinearLayout iconTextLayout;

	/**
	 * Default false; onArrowClick toggles the options by checking quarterView's visibility
	 * instead.
	 */
	boolean isOptionsOpen = false;

	/**
	 * When true, onResume hides the mode chooser and reads chatSession.mode, so chatSession must
	 * be set by then.
	 */
	boolean modeSelected = false;

	private String analyticsPrefix = "DialogFragment~";

	private String screenName = "TextChat";

	/**
	 * Null means no polling is running; startPolling and stopPolling use the null check as their
	 * guard.
	 */
	Timer pollTimer = null;
	/**
	 * onActivityResult compares against the literals 1 and 2, so these values and those literals
	 * must stay equal.
	 */
	private final int requestCodeCamera = 1;
	private final int requestCodeGallery = 2;

	boolean useCustomLayout = false;

	AudioChatFile currentAudio = null;
	
	/**
	 * Builds a bare, titleless dialog with a black background that fills the window and uses the
	 * flip animation. The key listener object handles the back key. The RelativeLayout is only a
	 * placeholder, because the fragment supplies its own view through onCreateView.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		RelativeLayout view = new RelativeLayout(getActivity());
		view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
		dialog.setOnKeyListener(new BackKeyListener6(this));
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The application must be an AnalyticsApplication, or this cast fails.
		tracker = ((AnalyticsApplication)getActivity().getApplication()).getTracker();
		// The reporter wraps whatever handler was installed before, and is installed only once
		// per process.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
		{
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread
					.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
		}

		// Keeps a reference to this fragment under the self field.
		self = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Force the animation
		
		getActivity().getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
		
		// Passing false leaves attaching the view to the fragment machinery; the view is kept so
		// onResume can look up its children.
		rootView = inflater.inflate(R.layout.activity_text_chat, container, false);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		/*
		 * Tracking values
		 */
		tracker.setScreenName(analyticsPrefix + screenName);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// All view lookup and wiring is skipped when there is no view or the fragment is not
		// added, so field views may still be null afterwards.
		if (rootView != null && isAdded())
		{
			uptimeStart = SystemClock.uptimeMillis();
			quarterView = (quarterView)rootView.findViewById(R.id.quarterview);
			optionsArrow = (ImageButton)rootView.findViewById(R.id.options_arrow);
			iconButtonLayout = (LinearLayout)rootView.findViewById(R.id.icon_button_layout);
			iconTextLayout = (LinearLayout)rootView.findViewById(R.id.icon_text_layout);
			optionsArrow.setOnClickListener(new ArrowClickListener4(this));

			enterButtonView = (Button)rootView.findViewById(R.id.enter_button);
			enterButtonView.setOnClickListener(new ActionClickListener4(this));

			cameraButton = (ImageButton)rootView.findViewById(R.id.cameraButton);
			galleryButton = (ImageButton)rootView.findViewById(R.id.galleryButton);
			cameraText = (TextView)rootView.findViewById(R.id.camera_text);
			galleryText = (TextView)rootView.findViewById(R.id.gallery_text);
			// UiConfigHandler may replace the resource string with a configured one; every label
			// below follows the same pattern.
			cameraText.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.content_button_1)));
			galleryText.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.content_button_2)));
			cameraButton.setOnClickListener(new PrimaryClickListener(this));
			galleryButton.setOnClickListener(new SecondaryClickListener(this));

			/*
			 * Audio Recording
			 */
			audioRecordView = (RelativeLayout)rootView.findViewById(R.id.AudioRecordView);

			volumeMeterLevel1 = rootView
					.findViewById(R.id.text_volume_meter_level_1);

			volumeMeterLevel2 = rootView
					.findViewById(R.id.text_volume_meter_level_2);

			volumeMeterLevel3 = rootView
					.findViewById(R.id.text_volume_meter_level_3);

			volumeMeterLevel4 = rootView
					.findViewById(R.id.text_volume_meter_level_4);

			volumeMeterLevel5 = rootView
					.findViewById(R.id.text_volume_meter_level_5);

			volumeMeterLevel6 = rootView
					.findViewById(R.id.text_volume_meter_level_6);

			audioRecordText = (TextView)rootView.findViewById(R.id.audioRecordText);

			modeView = (RelativeLayout)rootView.findViewById(R.id.ModeView);
			closeMediaButton = (ImageButton)rootView.findViewById(R.id.close_media_button);
			closeMediaButton.setOnClickListener(new StopClickListener(this));
			modeSelectLabel = (TextView)rootView.findViewById(R.id.ModeSelectLabel);
			modeSelectLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.choose_mode)));

			gcButton = (Button)rootView.findViewById(R.id.GCButton);
			gcButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.gc)));
			dtButton = (Button)rootView.findViewById(R.id.DTButton);
			dtButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.dt)));

			modeTopButton = (Button)rootView.findViewById(R.id.ModeTopButton);

			// Until a mode is picked, the chooser panel covers the chat. Afterwards the top button
			// shows the matching label: "GC" in any case picks the GC text, and any other mode
			// picks the DT text.
			if (!modeSelected)
			{
				modeView.setVisibility(View.VISIBLE);
			}
			else
			{
				modeView.setVisibility(View.GONE);
				if (chatSession.mode.equalsIgnoreCase("GC"))
				{
					modeTopButton.setText(gcButton.getText());
				}
				else
				{
					modeTopButton.setText(dtButton.getText());
				}
			}

			modeTopButton.setOnClickListener(new ShowControlsClickListener(this));

			gcButton.setOnClickListener(new PickPanelPClickListener(this));

			dtButton.setOnClickListener(new PickPanelQClickListener(this));

			closeButton = (Button)rootView.findViewById(R.id.closeButton);

			closeButton.setText(UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.service_6)));

			phoneButton = (Button)rootView.findViewById(R.id.PhoneButton);
			/*
			 * Set closeButton
			 */
			closeButton.setOnClickListener(new ChatPrimaryClickListener(this));

			/*
			 * Set phone service button
			 */
			phoneButton.setOnClickListener(new ChatSecondaryClickListener(this));

			/*
			 * Find Application handlers
			 */
			applicationStatusView = (RelativeLayout)rootView
					.findViewById(R.id.applicationStatusView);

			callingButton = (Button)rootView.findViewById(R.id.callingButton);
			providerStatusButton = (Button)rootView.findViewById(R.id.providerStatusButton);
			internetIssueButton = (Button)rootView.findViewById(R.id.InternetIssueButton);

			// Status panels start hidden on each resume; the panel show and hide tasks reveal them
			// later.
			applicationStatusView.setVisibility(View.GONE);
			providerStatusButton.setVisibility(View.GONE);
			internetIssueButton.setVisibility(View.GONE);

			callingButton.setOnClickListener(new ChatTertiaryClickListener(this));

			// Counters restart on every resume that finds a view.
			retryCount = 0;
			pendingCount = 0;
			bindProviderViews();

			iconButtonLayout.setVisibility(View.GONE);
			iconTextLayout.setVisibility(View.GONE);

			// The adapter and its scroll observer are created once and kept across resumes, so
			// chat rows survive a pause, and the observer is not registered twice.
			if (chatAdapter == null)
			{
				chatAdapter = new ChatAdapter(getActivity().getApplicationContext(),
						R.layout.activity_text_chat, this, null, null);
				chatAdapter.registerDataSetObserver(new ChatScrollObserver(this));
			}

			chatListView = (ListView)rootView.findViewById(R.id.chat_listview);
			// TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list jump to the bottom whenever the data
			// changes.
			chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

			chatListView.setDivider(null);
			chatListView.setAdapter(chatAdapter);

			chatText = (EditText)rootView.findViewById(R.id.chat_text);

			chatText.setOnFocusChangeListener(new ChatFocusListener(this));

			// The old watcher is removed before a new one is added, so repeated resumes do not
			// stack watchers that each react to one edit.
			if (inputWatcher != null)
				chatText.removeTextChangedListener(inputWatcher);
			inputWatcher = new ChatInputWatcher(this);
			chatText.addTextChangedListener(inputWatcher);

			// The static connection may still be null here, for example before a session starts;
			// then no listener is set.
			if (connection != null)
			{
				connection.setTextSessionListener(new TextChatSessionListener(this));
			}

		}

		FileLogger.getInstance().log(
				"**\n****\n******\n********\nThe text chat activity has been resumed!"
						+ "********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		FileLogger.getInstance().log(
				"**\n****\n******\n********\nThe text chat activity has been paused!"
						+ "********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);

		// Stop the audio recording if the panel is navigated away from.
		if (audioRecorder != null)
		{
			// A recording still in progress is toggled once so it does not keep running while the
			// dialog is in the background.
			if (isRecording)
			{
				audioRecorder.togglePlayback();
				isRecording = false;
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		FileLogger
				.getInstance()
				.log("**\n****\n******\n********\nThe text chat activity has called on Destroy View!"
						+ "********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		FileLogger.getInstance().log(
				"**\n****\n******\n********\nThe text chat activity has been destroyed!"
						+ "********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// Looks up the field mChildFragmentManager on the class two levels above TextFragment,
			// makes it accessible and sets it to null on this fragment. A missing field or denied
			// access is rethrown unchecked, so detach crashes if the support library layout
			// differs.
			Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass()
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}

		FileLogger.getInstance().log(
				"**\n****\n******\n********\nThe text chat activity has been Detached!"
						+ "********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
	}

	/**
	 * The adapter refresh is posted to the UI thread and skipped when the fragment has no
	 * activity, so background callers can use it after detach.
	 */
	final void refreshChatAdapter()
	{
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new ChatAdapterRefresher(this));
		}
	}

	/**
	 * Same pattern as refreshChatAdapter, with a task that disables the buttons.
	 */
	final void disableButtons()
	{
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new ButtonDisabler(this));
		}
	}

	final void enableButtons()
	{
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new ButtonEnabler(this));
		}
	}

	/**
	 * Provider picture, name, service label and rating are filled only when providerInfo is set.
	 * The three media labels are always set, so those views must exist in the layout.
	 */
	private void bindProviderViews()
	{
		providerPicture = (CircleImageView)rootView.findViewById(R.id.provider_picture);
		providerName = (TextView)rootView.findViewById(R.id.provider_name);
		serviceTextView = (TextView)rootView.findViewById(R.id.ServiceTextView);

		ratingBar = (RatingBar)rootView.findViewById(R.id.ratingbar);

		if (providerInfo != null)
		{
			providerPicture.setImageBitmap(providerInfo.thumbnail);
			providerName.setText(providerInfo.displayName);

			// The service label is the configured prefix, " : " and the provider's service
			// language.
			String serviceLabel = UiConfigHandler.getInstance().getValueOrDefault(
					getResources().getString(R.string.chat_8))
					+ " : " + providerInfo.serviceLanguage;

			serviceTextView.setText(serviceLabel);

			ratingBar.setRating((float)providerInfo.rating);
		}

		cameraLabel = (TextView)rootView.findViewById(R.id.CameraLabel);
		galleryLabel = (TextView)rootView.findViewById(R.id.GalleryLabel);
		microLabel = (TextView)rootView.findViewById(R.id.MicroLabel);

		cameraLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.content_button_1)));

		galleryLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.content_button_2)));
		microLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(
				getResources().getString(R.string.content_button_3)));
	}

	/**
	 * Disables the button and moves it over one second toward the centre of the mode top button;
	 * ModeSwitchAnimationListener handles the end. The centre uses integer halving: x 100 and
	 * width 81 give endx 140.
	 */
	final void flashButton(Button button)
	{
		button.setEnabled(false);
		Button modeTopButton = (Button)rootView.findViewById(R.id.ModeTopButton);

		float endx = modeTopButton.getX() + modeTopButton.getWidth() / 2;

		float endy = modeTopButton.getY() + modeTopButton.getHeight() / 2;
		ViewMoveAnimation animation = new ViewMoveAnimation(button, endx, endy);
		animation.setDuration(1000L);
		animation.setAnimationListener(new ModeSwitchAnimationListener(this, button));

		button.startAnimation(animation);
		((View)button.getParent()).invalidate();
	}

	/**
	 * A new text dialog is created only when none exists or the last one is not visible. While one
	 * is showing, the new text is dropped and not queued.
	 */
	public void showTextDialog(String text)
	{
		if (textDialog == null)
		{
			textDialog = new TextFragment();
			textDialog.text = text;
			textDialog.show(getFragmentManager(), "textView");
		}
		else if (!textDialog.isVisible())
		{
			textDialog = new TextFragment();
			textDialog.text = text;
			textDialog.show(getFragmentManager(), "textView");
		}
	}

	/**
	 * Same rule as showTextDialog: a visible image dialog keeps its bitmap and the new one is
	 * ignored.
	 */
	public void showImageDialog(Bitmap image)
	{
		if (imageDialog == null)
		{
			imageDialog = new ImageViewDialogFragment();
			imageDialog.bitmap = image;
			imageDialog.show(getFragmentManager(), "imageView");

		}
		else if (!imageDialog.isVisible())
		{
			imageDialog = new ImageViewDialogFragment();
			imageDialog.bitmap = image;
			imageDialog.show(getFragmentManager(), "imageView");
		}
	}

	/**
	 * Maps the adapter's last index to a child of the list. With 10 items and first visible
	 * position 6, child 3 is returned. getChildAt gives null when the last row is not laid out,
	 * and onActivityResult checks for that.
	 */
	final View getLastChatView()
	{
		int visibleIndex = chatAdapter.getCount() - chatListView.getFirstVisiblePosition() - 1;

		return chatListView.getChildAt(visibleIndex);
	}

	/**
	 * A row on screen is returned as its live child view. A row off screen gets a fresh view from
	 * the adapter, with no view to reuse, which is not attached to the list. With first visible 4
	 * and 5 children, the on-screen range is 4 to 8, and index 6 maps to child 2.
	 */
	public View getChildViewAt(int index, ListView listView)
	{
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (index < firstListItemPosition || index > lastListItemPosition)
		{
			return listView.getAdapter().getView(index, null, listView);
		}
		else
		{
			final int childIndex = index - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	final void startPolling()
	{
		// Calls that arrive while a poll timer exists do nothing, so only one pulse task runs at a
		// time.
		if (pollTimer == null)
		{
			MessageItem item = chatAdapter.getChatItem(chatPosition);

			if (item != null)
			{
				// The provider image's layout params are cached on the item the first time, so
				// stopPolling's applier can restore them later.
				if (item.thumbnailParams == null)
				{
					View providerView = getChildViewAt(chatPosition, chatListView);
					CircleImageView layout = (CircleImageView)providerView
							.findViewById(R.id.provider_img);
					item.thumbnailParams = layout.getLayoutParams();
				}
				pollTimer = new Timer();
				chatAdapter.setFilesShown(true);
				// Starts at once and repeats every 50 ms on the timer's own thread, not the UI
				// thread.
				pollTimer.scheduleAtFixedRate(new PulseTimerTask(this), 0, 50L);
			}

		}
	}

	/**
	 * Cancels and clears the timer, then posts the layout restore for position to the UI thread.
	 * Nothing happens while detached, or when polling is not running.
	 */
	final void stopPolling(int position)
	{
		if (getActivity() != null)
		{
			if (pollTimer != null)
			{
				pollTimer.cancel();
				pollTimer = null;

				getActivity().runOnUiThread(new LayoutParamsApplier(this, position));
			}
		}
	}

	/**
	 * Returns false and does nothing without a session. Otherwise it adds the finish alert with
	 * commitAllowingStateLoss, so it does not throw after state is saved. It then copies the
	 * trimmed input into the last chat item's title and finishes the session.
	 */
	final boolean sendMessage()
	{
		boolean result = false;

		if (chatSession != null)
		{
			alertFragment = new AlertFinishDialog();

			FragmentTransaction ft = (getActivity().getSupportFragmentManager())
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(alertFragment, "AlertFinish");
			ft.commitAllowingStateLoss();

			MessageItem lastItem = chatAdapter
					.getChatItem(chatAdapter.getCount() - 1);

			lastItem.title = chatText.getText().toString().trim();

			chatSession.finishSession();
			result = true;
		}
		return result;
	}

	/**
	 * Uses rootView's window token, so it needs the view to be inflated.
	 */
	public void hideKeyboard(Activity activity)
	{
		InputMethodManager inputManager = (InputMethodManager)activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * Only INVISIBLE counts as closed here; any other visibility runs hideOptions, which itself
	 * acts only when the view is VISIBLE.
	 */
	public void onArrowClick(View view)
	{
		if (quarterView.getVisibility() == View.INVISIBLE)
		{
			showOptions();
		}
		else
		{
			hideOptions();
		}
	}

	private void showOptions()
	{
		// The guard means a second show while the popup is already visible starts no new
		// animation.
		if (quarterView.getVisibility() == View.INVISIBLE)
		{
			quarterView.invalidate();
			quarterView.setVisibility(View.VISIBLE);

			if (optionsArrow != null)
			{
				optionsArrow.setSelected(true);
			}

			Animation show = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse_popup);

			show.setAnimationListener(new PopupShowListener(quarterView));
			quarterView.requestLayout();
			quarterView.startAnimation(show);
		}
	}

	final void hideOptions()
	{
		if (quarterView.getVisibility() == View.VISIBLE)
		{
			quarterView.invalidate();

			if (optionsArrow != null)
			{
				optionsArrow.setSelected(false);
			}
			Animation hide = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pulse_popup_back);

			hide.setAnimationListener(new PopupHideListener(quarterView));

			quarterView.requestLayout();
			quarterView.startAnimation(hide);

		}
	}

	public void onCameraClick(View view)
	{
		fromGallery = false;
		// The full-size photo is written to a new, empty MediaStore entry. Its URI is kept in the
		// CameraCapture singleton so onActivityResult can read it back, since the camera returns
		// no data for EXTRA_OUTPUT captures.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (isMediaMounted(true))
		{
			ContentValues values = new ContentValues();

			sourceUri = getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			CameraCapture.getInstance().setImageUri(sourceUri);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
			getActivity().startActivityForResult(cameraIntent, requestCodeCamera);
		}
		else
		{
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(getActivity(),
					UiConfigHandler.getInstance().getValueOrDefault(
							getResources().getString(R.string.android_no_sdcard)), 1).show();
		}

	}

	public void onGalleryClick(View view)
	{
		fromGallery = true;
		// Writable storage is required for the gallery path too, although picking an image only
		// reads.
		if (isMediaMounted(true))
		{
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getActivity().startActivityForResult(galleryIntent, requestCodeGallery);
		}
		else
		{
			Toast.makeText(getActivity(),
					UiConfigHandler.getInstance().getValueOrDefault(
							getResources().getString(R.string.android_no_sdcard)), 1).show();
		}

	}

	/**
	 * With storeData true, only a writable mount passes; with false, a read-only mount is accepted
	 * as well.
	 */
	public boolean isMediaMounted(boolean storeData)
	{
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || (!storeData && Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(state)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles three flows: camera capture and gallery pick both lead to startCrop, and the
		// crop result then attaches the photo. Crop requests come back through the activity's
		// startActivityForResult.
		ImageUtility utility = new ImageUtility(rootView.getContext());

		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			try
			{
				// Clear so we don't use the old image
				pendingBitmap = null;

				// The camera URI comes from the singleton set in onCameraClick, not from data,
				// which may be null for EXTRA_OUTPUT captures.
				sourceUri = CameraCapture.getInstance().getImageUri();

				imagePath = utility.getImagePath(sourceUri);
				imageRotation = utility.getExifRotation(sourceUri, imagePath);

				startCrop();
			}
			catch (Exception e)
			{
				logError(e, null, false, false);

				Toast.makeText(
						getActivity().getApplicationContext(),
						UiConfigHandler.getInstance().getValueOrDefault(
								getResources().getString(R.string.camera_error))
								+ "\n"
								+ UiConfigHandler.getInstance().getValueOrDefault(
										getResources().getString(R.string.another_try)), 1)
						.show();
			}
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			try
			{
				// Gallery picks deliver the chosen image's URI in the result intent.
				sourceUri = data.getData();
				imagePath = utility.getImagePath(sourceUri);

				imageRotation = utility.getExifRotation(sourceUri, imagePath);
				startCrop();
			}
			catch (Exception e)
			{
				logError(e, null, false, false);
				Toast.makeText(
						getActivity().getApplicationContext(),
						UiConfigHandler.getInstance().getValueOrDefault(
								getResources().getString(R.string.gallery_error))
								+ "\n"
								+ UiConfigHandler.getInstance().getValueOrDefault(
										getResources().getString(R.string.another_try)), 1)
						.show();
			}
		}
		if (requestCode == CropImage.REQUEST_CROP && resultCode == Activity.RESULT_OK)

		{
			// Decodes the crop output, applies the saved EXIF rotation and deletes the current
			// URI. If the file cannot be opened, the result is dropped after the stack trace is
			// printed.
			final Uri croppedUri = cropOutputUri;

			try
			{
				pendingBitmap = utility.decodeScaled(croppedUri);
				pendingBitmap = utility.applyRotation(pendingBitmap, imagePath, imageRotation);
				utility.deleteCurrentUri();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return;
			}

			View lastView = getLastChatView();

			// The photo is attached only when the last chat row is on screen; otherwise the
			// decoded bitmap stays in pendingBitmap unused.
			if (lastView != null)
			{
				MessageItem textItem = chatAdapter
						.getChatItem(chatAdapter.getCount() - 1);

				// The temporary name ends with the count of pending items, so the first photo gets
				// suffix 0, the next 1, and so on.
				ChatPhoto newPhoto = new ChatPhoto("weyitempclient"
						+ String.valueOf(textItem.getPendingItemCount()), getActivity(), this, null,
						null);
				newPhoto.savePhoto(pendingBitmap);

				newPhoto.inflateInto((ViewGroup)getLastChatView()
						.findViewById(R.id.files_layout), getActivity());

				textItem.addPendingItem(newPhoto);
				enableButtons();

				ImageRef imageRef = new ImageRef();
				imageRef.imageId = 1;
				imageRef.finishDownload = true;
				imageRef.imageObject = new JSONObject();

				Bitmap bitmap = newPhoto.decodeSavedImage();
				// The saved image is re-decoded and encoded as PNG Base64, and the decoded copy is
				// recycled right after encoding.
				String imageEncoded = encodeBase64(bitmap);

				bitmap.recycle();

				try
				{
					// A JSON failure is only logged, so the image ref is still added, possibly
					// with missing keys.
					imageRef.imageObject.put("FileName", "1.png");
					imageRef.imageObject.put("MimeType", "png");
					imageRef.imageObject.put("ImageData", imageEncoded);
				}
				catch (JSONException e)
				{
					logError(e, null, false, false);
				}

				imageRef.needUpdate = true;
				imageRef.deviceVersionId = 1;

				// The image is recorded as sent by the client in the session's current block.
				chatSession.currentBlock.addImage(SenderRole.Client, imageRef);
				hideOptions();
			}
		}
		else if (requestCode == CropImage.REQUEST_CROP && resultCode == 69)
		{
			Uri croppedUri = sourceUri;
			imageRotation = 0;
			utility.deleteCurrentUri();
			CropImage.of(croppedUri, cropOutputUri).start(getActivity());
		}
		else if (requestCode == CropImage.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED)
		{
			// A cancelled crop removes the empty MediaStore entry created for its output.
			utility.deleteUri(cropOutputUri);
		}
	}

	/**
	 * Returns a new PendingAudioHolder tied to this fragment as the playback callback.
	 */
	final AudioPlaybackCallback createImageCallback()
	{
		return new PendingAudioHolder(this);
	}

	private void startCrop()
	{
		// An empty MediaStore insert reserves the output location the crop activity writes to.
		ContentValues values = new ContentValues();
		cropOutputUri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		CropImage.of(sourceUri, cropOutputUri).start(getActivity());
	}

	private String encodeBase64(Bitmap bitmap)
	{
		String base64String = "";

		// A null bitmap gives an empty string instead of an exception.
		if (bitmap == null)
		{
			return base64String;
		}

		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		// The PNG format is lossless, so the quality value of 100 has no effect. Base64.DEFAULT
		// inserts line breaks into the encoded text.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);

		byte[] b = byteArray.toByteArray();

		base64String = Base64.encodeToString(b, Base64.DEFAULT);
		return base64String;
	}

	/**
	 * Returns null when the text is not valid Base64, since that failure is logged, or when the
	 * bytes do not form an image.
	 */
	final Bitmap decodeBase64(String encodedImage)
	{
		Bitmap decodedBitmap = null;

		try
		{
			byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);

			decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
		catch (Exception e)
		{
			logError(e, null, false, false);
		}

		return decodedBitmap;
	}
	
	/**
	 * These four panel methods post to the UI thread. Unlike refreshChatAdapter, they do not check
	 * getActivity for null first.
	 */
	public void showFirstPanel()
	{
		getActivity().runOnUiThread(new ShowPanelOneTask(this));
	}

	public void hideFirstPanel()
	{
		getActivity().runOnUiThread(new HidePanelOneTask(this));
	}

	public void showSecondPanel()
	{
		getActivity().runOnUiThread(new ShowPanelTwoTask(this));
	}

	public void hideSecondPanel()
	{
		getActivity().runOnUiThread(new HidePanelTwoTask(this));
	}

	long countdownValue = 0;

	public void startCountdown(long countdownFrom)
	{
		// Ignored while a countdown is running, so the first start value stays. The task runs at
		// once and then every 1000 ms.
		if (countdownTimer == null)
		{
			countdownTimer = new Timer();
			countdownValue = countdownFrom;
			ElapsedTimeTask task = new ElapsedTimeTask(this);
			countdownTimer.scheduleAtFixedRate(task, 0, 1000);
		}
	}

	public void stopCountdown()
	{
		if (countdownTimer != null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
			// Clears the value only when a timer existed; the button reset and re-enable still run
			// when no countdown was active.
			countdownValue = 0;
		}

		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new ResetButtonsTask(this));
		}

		if (enterButtonView != null)
		{
			// This re-enable runs on the calling thread, apart from the posted reset task.
			enterButtonView.setEnabled(true);
		}
	}

	final void logError(Exception ex, String message, boolean isSendingFailed, boolean isFatal)
	{

		// A null, empty or single-space message logs the exception's own message. A real message
		// replaces it unless isSendingFailed is set, in which case both are logged, joined by
		// "(CONT): ". The analytics hit never includes the message.
		if (message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" "))
		{
			FileLogger.getInstance().log(
					ErrorFormatter.format(Thread.currentThread().getName(), ex)
							+ ": " + ex.getMessage(), 'e',
					"Weyi-TextChatActivit", true);
		}
		else if (!isSendingFailed)
		{
			FileLogger.getInstance().log(
					ErrorFormatter.format(Thread.currentThread().getName(), ex)
							+ ": " + message, 'e',
					"Weyi-TextChatActivit", true);
		}
		else
		{
			FileLogger.getInstance().log(
					ErrorFormatter.format(Thread.currentThread().getName(), ex)
							+ ": " + ex.getMessage() + "\n(CONT): "
							+ message, 'e',
					"Weyi-TextChatActivit", true);
		}

		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(
				ErrorFormatter.format(Thread.currentThread().getName(), ex)).setFatal(
				isFatal).build());
	}
}
