package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

/**
 * Implements a DialogFragment offering the call and text service buttons
 */
public class ServiceDialogFragment extends DialogFragment {

	// Layout Elements
	private View view;
	// Listeners,
	private ServiceDialogListener listener;
	// Google Analytics
	private com.google.android.gms.analytics.Tracker tracker;
	private String trackerPrefix;
	private String trackerScreen;
	
	private android.view.View.OnClickListener clickListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestFeature works here because the dialog's content view is not set until later in
		// the fragment lifecycle.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Hide the title bar
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs an attached activity whose application is an AnalyticsApplication.
		super.onCreate(savedInstanceState);
		
		// Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        
        // Set this as our crash reporter class and track the dialog screen name
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }
 	 	tracker.setScreenName(trackerPrefix + trackerScreen);
 	 	tracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build()); 
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Back and outside taps cannot dismiss this dialog.
		setCancelable(false);
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_service_dialog, container, false);		
		return view;
	}

	/**
	 * Texts and listeners are applied again on every resume, so text changes in UiConfigHandler
	 * appear after returning to the dialog.
	 */
	public void onResume() {
		super.onResume();

		// Set up the contents of the fragment view
		// Only do this if the view is available and the fragment is attached
		if(view!= null && isAdded()){

			TextView serviceBody = (TextView) view.findViewById(R.id.service_text);
			Button serviceCall = (Button) view.findViewById(R.id.service_call_button);
			Button serviceText = (Button) view.findViewById(R.id.service_text_button);
			
			// Update the body text and the button texts
		    String value;
		        
		    value = getResources().getString(R.string.service_type_select_page_3);
		   	serviceBody.setText(UiConfigHandler.getInstance().getValueOrDefault(value));
		   	
		   	value = getResources().getString(R.string.service_type_select_page_1);
		    serviceCall.setText(UiConfigHandler.getInstance().getValueOrDefault(value));
		    
		    value = getResources().getString(R.string.service_type_select_page_2);
		    serviceText.setText(UiConfigHandler.getInstance().getValueOrDefault(value));

		    // Set a listener on the items
		    serviceCall.setOnClickListener(clickListener);
		    serviceText.setOnClickListener(clickListener);
		    
		}
	}

	/**
	 * The host activity must implement ServiceDialogListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);  
		try {
			listener = (ServiceDialogListener) activity;
		} catch (ClassCastException e) {
			// The error is logged as terminal, then a new ClassCastException without the original
			// cause stops the attach.
			logAndTrackError(e, null, false, true);
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener stops the fragment from holding the detached activity.
		listener = null;
		// Clear the child fragment manager through reflection once the fragment is detached
		try {
			// The field is set on this fragment, so the class two levels above TextFragment must
			// also be a superclass of this class; otherwise set throws IllegalArgumentException,
			// which is not caught.
			Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Used to log failures into the log file and to Google Analytics
	 * @param error the exception to report
	 * @param errorDescription optional text logged with the exception
	 * @param isContinuation whether the description is appended to the exception message
	 * @param isTerminal whether the exception is reported as fatal
	 */
	private void logAndTrackError(Exception error, String errorDescription, boolean isContinuation, boolean isTerminal) {
		// Null, an empty string and a single space count as no description; isContinuation only
		// applies otherwise.
		if(errorDescription == null || errorDescription.equalsIgnoreCase("") || errorDescription.equalsIgnoreCase(" ")) {
			// Log the exception message
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "Weyi-ServiceDialogFr", true);
		} else {
			if(!isContinuation) {
				// Log the description in place of the exception message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + errorDescription, 'e', "Weyi-ServiceDialogFr", true);
			} else {
				// Log the exception message followed by the description
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): " + errorDescription, 'e', "Weyi-ServiceDialogFr", true);
			}
		}

		// Describe the message that will be sent to Google Analytics
		if (tracker != null) {
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), error)).setFatal(isTerminal).build());
		}
	}

}
