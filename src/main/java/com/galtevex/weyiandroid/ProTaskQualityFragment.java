/*
 * Shows a non-cancelable, untitled dialog of four tappable squares and an options button, and
 * passes the tapped square's level to the host activity through ProficiencyListener. onCreate
 * records a screen view and installs a crash handler. onCreateView inflates the layout and binds
 * every square and the button to one shared click listener. onAttach and onDetach set and clear
 * the host reference that ProTaskQualityClickListener reads. A host that does not implement
 * ProficiencyListener is reported as a fatal error and rejected with ClassCastException.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

public class ProTaskQualityFragment extends DialogFragment {

	/**
	 * Package-private so the click listener can call it; null before onAttach and after onDetach.
	 */
	ProficiencyListener listener;
	private View rootView;
	private String dialogTag = "DialogFragment~";
	private String screenName = "ProTaskQuality";
	private com.google.android.gms.analytics.Tracker tracker;
	/**
	 * A single instance shared by all four squares and the options button.
	 */
	private View.OnClickListener clickListener = new ProTaskQualityClickListener(this);
	
	private TextView headerView;
	private TextView textOne;
	private TextView textTwo;
	private TextView textThree;
	private TextView textFour;
	
	private RelativeLayout squareOne;
	private RelativeLayout squareTwo;
	private RelativeLayout squareThree;
	private RelativeLayout squareFour;
	
	private ImageView imageOne;
	private ImageView imageTwo;
	private ImageView imageThree;
	private ImageView imageFour;
	
	private Button optionsButton;
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	     Dialog dialog = super.onCreateDialog(savedInstanceState);
	     // requestFeature must come before any content, and the fragment's view is added to the
	     // dialog after this returns.
	     dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	     return dialog;
	  }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
		tracker = application.getTracker();
		
		// The handler installed at this moment becomes the next link in the chain. It is wrapped
		// only once, when no CrashReporter is the default handler yet.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
	                Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
		}
		
		// The screen is recorded as "DialogFragment~ProTaskQuality".
		tracker.setScreenName(dialogTag + screenName);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Back presses and outside touches do not dismiss the dialog.
		this.setCancelable(false);
		// attachToRoot is false because DialogFragment itself puts the returned view into the
		// dialog.
		rootView = inflater.inflate(R.layout.fragment_pro_task_quality_dialog, container, false);
		bindViews();
		return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(rootView != null && !isAdded()) {
			
		}
	}
	
	private void bindViews() {
		this.headerView = (TextView) rootView.findViewById(R.id.pro_task_quality_header);
		
		// The listener is set on the square layout, and the shared listener maps this id to level
		// 1.
		this.squareOne = (RelativeLayout) rootView.findViewById(R.id.pro_task_quality_square_one);
		this.squareOne.setOnClickListener(this.clickListener);
		this.textOne = (TextView) rootView.findViewById(R.id.pro_task_quality_text_one);
		this.imageOne = (ImageView) rootView.findViewById(R.id.pro_task_quality_image_one);
		
		this.squareTwo = (RelativeLayout) rootView.findViewById(R.id.pro_task_quality_square_two);
		this.squareTwo.setOnClickListener(this.clickListener);
		this.textTwo = (TextView) rootView.findViewById(R.id.pro_task_quality_text_two);
		this.imageTwo = (ImageView) rootView.findViewById(R.id.pro_task_quality_image_two);
		
		this.squareThree = (RelativeLayout) rootView.findViewById(R.id.pro_task_quality_square_three);
		this.squareThree.setOnClickListener(this.clickListener);
		this.textThree = (TextView) rootView.findViewById(R.id.pro_task_quality_text_three);
		this.imageThree = (ImageView) rootView.findViewById(R.id.pro_task_quality_image_three);
		
		this.squareFour = (RelativeLayout) rootView.findViewById(R.id.pro_task_quality_square_four);
		this.squareFour.setOnClickListener(this.clickListener);
		this.textFour = (TextView) rootView.findViewById(R.id.pro_task_quality_text_four);
		this.imageFour = (ImageView) rootView.findViewById(R.id.pro_task_quality_image_four);
		
		// The options button shares the same listener and is told apart by its id.
		this.optionsButton = (Button) rootView.findViewById(R.id.pro_task_quality_options_btn);
		this.optionsButton.setOnClickListener(this.clickListener);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  try {
	      // The cast fails for a host that does not implement ProficiencyListener.
	      listener = (ProficiencyListener) activity;
	  
	  } catch (ClassCastException e) {
		  // onAttach runs before onCreate, so the tracker must be fetched here for reportError to
		  // send its hit.
		  tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
		  // Reported as fatal, then the exception is rethrown to abort the attach.
		  reportError(e, null, false, true);
	      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
	  }
	}
	
	
	/*
	 *  Clears the child fragment manager through reflection.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    // After this, a square tap reaches no host.
	    this.listener = null;
	    try {
	        // Looks the field up by name on TextFragment's superclass's superclass and sets it to
	        // null on this instance.
	        Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        // A missing field or blocked access becomes an unchecked exception and aborts detach.
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	
	// Shows a test toast
	final void showToast() {
		// Needs an attached activity, because getActivity() returns null once the fragment is
		// detached.
		Activity activity = this.getActivity();
		Context ctxt = activity.getApplicationContext();
		CharSequence text = "Button works!";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(ctxt, text, duration);
		toast.show();
	}
	
	
	final void handleOptionsClick() {
	}
	
	
	
	
	// Logs the exception and reports it to analytics
	private void reportError(Exception e, String userFriendlyMessage, boolean isCritical, boolean isFatal) {

		// Make sure that the message is not null, empty, or " "
		if(userFriendlyMessage == null ||
				userFriendlyMessage.equalsIgnoreCase("")  ||
				userFriendlyMessage.equalsIgnoreCase(" ")) {

			// Only exactly "" or a single space counts as blank. With no message, the log line is
			// the formatted exception, ": " and the exception's message, under a tag padded with
			// dots to 20 characters.
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Acme-ProTaskQuality.", true);
		}
		else {

			// If the exception message should be included
			if(isCritical) {

				// Show exception and user friendly message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n" + "(CONT): " + userFriendlyMessage, 'e', "Acme-ProTaskQuality.", true);    
			}
			else {

				// Show user friendly message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + userFriendlyMessage, 'e', "Acme-ProTaskQuality.", true);
			}
		}

		// Relies on the tracker set in onCreate or onAttach. The hit carries only the formatted
		// exception, with isFatal as given.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
			.setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
			.setFatal(isFatal)
		.build());

	}
	
	
	
}
