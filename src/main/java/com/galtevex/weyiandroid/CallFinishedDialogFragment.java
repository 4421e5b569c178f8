/*
 * Shows the dialog that appears after a call ends: the call time, the interpreter's picture and
 * name, localized labels from UiConfigHandler, and reconnect and done buttons. The caller sets
 * interpreterInfo, reconnectEnabled and connectionFailed and passes a "CALL TIME" argument before
 * the dialog is shown. Button clicks go through the shared CallButtonsClickListener to the
 * OverlayListener that the host activity supplies in onAttach. When the dialog resumes it posts a
 * 45-second TimeoutRunnable, which notifies the listener and closes the dialog. Other threads
 * update the views through refreshView and the show methods, which post runnables to the UI
 * thread.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.WeyiConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;

public class CallFinishedDialogFragment extends DialogFragment {
	/**
	 * onResume reads both flags. If reconnectEnabled is true, the reconnect button is opaque and
	 * clickable; if false, it stays at half alpha with no listener until refreshView runs. If
	 * connectionFailed is true, the connecting-failed notice is hidden; if false, it is shown.
	 */
	public boolean reconnectEnabled, connectionFailed;
	public Place interpreterInfo;					//Current interpreter object
	public WeyiConnection connection;
	
	private TextView matchText, voiceCallText, retryText;
	private Handler delayHandler;
	/**
	 * Read from the "CALL TIME" argument in onCreate, which runs before onCreateView reads it. A
	 * value equal to "00:00", ignoring case, hides the total time view and the voice call text.
	 */
	private String callDuration;
	/**
	 * This field is package-visible so that ViewRefreshRunnable can replace it with the fragment's
	 * current view.
	 */
	View rootView;
	/**
	 * Set in onAttach and cleared in onDetach. The click listener and the timeout task check it
	 * for null before acting.
	 */
	OverlayListener listener;
	
	private com.google.android.gms.analytics.Tracker tracker;		//Declare tracker
	private String screenPrefix = "DialogFragment~";		//Prefix used for view name
	private String screenName = "CompletedCall";			//Name of current view
	
	/**
	 * Both objects hold this fragment. One click listener instance is shared by the close,
	 * reconnect and done buttons.
	 */
	private Runnable timeoutTask = new TimeoutRunnable(this);
	View.OnClickListener clickListener = new CallButtonsClickListener(this);
	
	//Re-enables the reconnect button on the UI thread
	public void refreshView() {
		// The refresh is posted only while the fragment is attached, so getActivity cannot be null
		// here.
		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new ViewRefreshRunnable(this));
		}
		
	}
	
	/**
	 * These fields are package-visible so that the UI runnables can change their visibility.
	 * onCreateView hides both.
	 */
	Button internetIssueButton, providerStatusButton;
	private LinearLayout statusTopBar;
	
	public CallFinishedDialogFragment() {
		//Default constructor
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Dialog without title, with flip animation
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// requestFeature works only before the window's content is set. DialogFragment installs
		// the view from onCreateView after this method returns, so the call is made in time.
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		
		WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
		windowParams.windowAnimations = R.style.FlipDialogAnimation;
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate runs after onAttach, so getActivity returns the host here.
		tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(); //Get Application's tracker
		
		//Setup uncaught exception handler
		CrashReporter initializeCR = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext());
		// Each call wraps whatever handler is the default at that moment. Every creation of this
		// fragment therefore adds another CrashReporter around the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(initializeCR);
		
		tracker.setScreenName(screenPrefix + screenName);			//Sends screen name along with prefix (Class Name) for GA view tracking
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());	//Send screen view
		
		if (getArguments() != null) {
			callDuration = getArguments().getString("CALL TIME");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Initialize local variables
		setCancelable(false);
		// Because setCancelable(false) was called just before, back presses and outside touches do
		// not close the dialog. Only the buttons or the timeout do.
		rootView = inflater.inflate(R.layout.fragment_completed_call_dialog, container, false);
		matchText = (TextView) rootView.findViewById(R.id.match_text);
		voiceCallText = (TextView) rootView.findViewById(R.id.voice_call_tv);
		retryText = (TextView) rootView.findViewById(R.id.retry_tv);
		statusTopBar =(LinearLayout)rootView.findViewById(R.id.Statustopbar);
	    providerStatusButton=(Button)rootView.findViewById(R.id.providerStatusButton);
	    internetIssueButton=(Button)rootView.findViewById(R.id.InternetIssueButton);
	    providerStatusButton.setVisibility(View.GONE);
		internetIssueButton.setVisibility(View.GONE);
		TextView timeTV = (TextView) rootView.findViewById(R.id.total_call_time_tv);
		
		// For example, a call time of "00:00" hides this view, while "03:12" shows it as 03:12.
		if (callDuration.equalsIgnoreCase("00:00")) {
			timeTV.setVisibility(View.GONE);
		}
		else {
			timeTV.setVisibility(View.VISIBLE);
		}
		
		timeTV.setText(callDuration);
		
		//Binds the view clicks to current fragment(View)
		ImageButton blackCloseBtn = (ImageButton) rootView.findViewById(R.id.close_button);
		// The close button gets its listener here, once per view creation. The reconnect and done
		// buttons get theirs in onResume.
		blackCloseBtn.setOnClickListener(clickListener);
		
		//Binds text data to UI items
		CircleImageView circularThumbnail = (CircleImageView) rootView.findViewById(R.id.profile_avatar_btn);
		TextView interpreterName = (TextView) rootView.findViewById(R.id.interpreter_name_tv);
		
		//Binds the image and language data to current view
		if (interpreterInfo != null) {
			if (interpreterInfo.thumbnail != null) {
				circularThumbnail.setImageBitmap(interpreterInfo.thumbnail);
			}
			
			if (interpreterInfo.displayName != null) {
				interpreterName.setText(interpreterInfo.displayName);
			}
			
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (getActivity() != null && isAdded()) {
			//Update texts of views
			matchText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_1)));
			// Each label's string resource is used as a key for UiConfigHandler.getValueOrDefault,
			// which supplies the localized text.
			voiceCallText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_2)));
			retryText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_3)));
			
			//Connection error notice
			TextView connectTV = (TextView) rootView.findViewById(R.id.ConnectingFailedText);
			connectTV.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_6)));
			
			if (connectionFailed) {
				connectTV.setVisibility(View.GONE);
			}
			else {
				connectTV.setVisibility(View.VISIBLE);
			}
			
			if (callDuration.equalsIgnoreCase("00:00")) {
				voiceCallText.setVisibility(View.GONE);
			}
			else {
				voiceCallText.setVisibility(View.VISIBLE);
			}
			
			Button countdownBtn = (Button) rootView.findViewById(R.id.reconnect_button);
			countdownBtn.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_4)));
			
			Button doneButton = (Button) rootView.findViewById(R.id.done_button);
			doneButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.call_finish_Page_5)));
			
			delayHandler = new Handler();
			// 45000 ms is 45 seconds. The Handler is created during onResume on the main thread,
			// so TimeoutRunnable also runs there. Each resume posts another task.
			delayHandler.postDelayed(timeoutTask, 45000);
			
			//If reconnect enabled
			if (reconnectEnabled) {
				//Set button click transparency
				countdownBtn.setAlpha(1.0f);
				//Current fragment(View) used as listener
				countdownBtn.setOnClickListener(clickListener);
			}
			else {
				//Set button click transparency
				countdownBtn.setAlpha(0.5f);
			}
			//Current fragment(View) used as listener for button
			doneButton.setOnClickListener(clickListener);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement OverlayListener. Otherwise the cast fails and is
			// handled below.
			listener = (OverlayListener)activity;
		} catch (ClassCastException e) {
			tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
			logError(e, null, false, true);
			// The error is logged and reported to analytics first, then rethrown so that attaching
			// to that activity fails.
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        
        //Reset listener, then clear the child fragment manager through reflection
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
	
	//Below methods update the views on the UI thread
	public void showInternetIssueButton() {
		// These methods post to the activity's UI thread, so they can be called from any thread
		// while the fragment is attached.
		getActivity().runOnUiThread(new InternetIssueRunnable(this));
	}
	
	public void showProviderIssue() {
		getActivity().runOnUiThread(new HideOverlayRunnable(this));
	}
	
	public void showRetryState() {
		getActivity().runOnUiThread(new ShowProviderStatusRunnable(this));
	}
	
	public void showTimeoutState() {
		getActivity().runOnUiThread(new HideProviderStatusRunnable(this));
	}
	
	private void logError(Exception e, String displayError, boolean hasDebugException, boolean fatal) {
		// A display message counts only if it is not null, empty or a single space. Such a message
		// is appended to the formatted exception, with e.getMessage placed before it when
		// hasDebugException is true. Otherwise only e.getMessage is logged, as in onAttach, which
		// passes null. The fatal flag is used only for the analytics exception hit.
		if (displayError != null && !displayError.equalsIgnoreCase("") && !displayError.equalsIgnoreCase(" ")) {
			if (!hasDebugException) {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(),  e) + ": " + displayError, 'e', "Weyi-CompletCallFrag", true);
			}
			else {
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(),  e) + ": " + e.getMessage() + "\n(CONT): " + displayError, 'e', "Weyi-CompletCallFrag", true);
			}
			
		}
		else {
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(),  e) + ": " + e.getMessage(), 'e', "Weyi-CompletCallFrag", true);
		}
		
		//Sends the exception to Google Analytics
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(),  e)).setFatal(fatal).build());
	}
}
