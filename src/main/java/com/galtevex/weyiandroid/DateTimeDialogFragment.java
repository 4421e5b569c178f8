/*
 * Shows a non-cancelable, untitled dialog with a date picker and a time picker, and keeps a "By
 * <date> <time>" summary line in step with them. The chosen moment goes to the host activity
 * through DateTimeListener: onAttach casts the host to it and onDetach drops it. bindViews wires
 * the buttons and pickers, stores today as the earliest accepted date and renders once. After
 * that, every picker change goes through updateDisplay, which formats both strings and posts
 * DateTimeDisplayUpdater to the UI thread. DateTimeClickListener handles the button clicks and
 * reads the pickers and the callbacks field directly.
 */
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DateTimeDialogFragment extends DialogFragment {

	/**
	 * Holds the host activity, cast in onAttach; it is null before that and after onDetach. It is
	 * package-private so the click listener can reach it.
	 */
	DateTimeListener callbacks;
	private View rootView;
	private String dialogTag = "DialogFragment~";
	private String screenName = "ProTaskTime";
	private com.google.android.gms.analytics.Tracker tracker;
	/**
	 * One listener instance serves both buttons and tells them apart by view id.
	 */
	private View.OnClickListener clickListener = new DateTimeClickListener(this);
	
	private TextView headerView, additionalText;
	TextView dateTimeText;
	private LinearLayout layout;
	DatePicker datePicker;
	TimePicker timePicker;
	private Button cancelButton, doneButton;
	/**
	 * Set by the done button to the picked moment; null until then.
	 */
	Calendar selectedCalendar;
	
	/**
	 * Today's date as read in bindViews; formatDate rejects any date earlier than this.
	 */
	private int initialYear;
	private int initialMonth;
	private int initialDay;
	
	private int initialHour;
	private int initialMinute;
	
	/**
	 * Shown until formatDate first accepts a date. After that it keeps the last accepted value, so
	 * picking an earlier date leaves the old text in place.
	 */
	String dateString = "2000-01-01";
	/**
	 * Replaced by formatTime on the first updateDisplay, which bindViews triggers.
	 */
	String timeString = "00:00AM";
	
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	     Dialog dialog = super.onCreateDialog(savedInstanceState);
	     // requestFeature only works before the dialog has content, and super returns the dialog
	     // before the fragment's view is set on it.
	     dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	     return dialog;
	  }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
		tracker = application.getTracker();
		
		// Wraps whatever default handler is current at each creation, including one installed by
		// an earlier creation. CrashReporter gets the tracker and the application context.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
                Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
		
		// The screen is recorded as "DialogFragment~ProTaskTime".
		tracker.setScreenName(dialogTag + screenName);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Back presses and outside touches do not dismiss the dialog.
		this.setCancelable(false);
		// attachToRoot is false because DialogFragment puts the returned view into the dialog
		// itself.
		rootView = inflater.inflate(R.layout.fragment_pro_task_time_dialog, container, false);
		bindViews();
		return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(rootView != null && !isAdded()) {
			
		}
	}
	
	/**
	 * Order matters here: both pickers must be found before updateDisplay runs, because formatDate
	 * and formatTime read them.
	 */
	private void bindViews() {
		this.headerView = (TextView) rootView.findViewById(R.id.pro_task_datetime_header);
		this.dateTimeText = (TextView) rootView.findViewById(R.id.pro_task_datetime_display);
		this.additionalText = (TextView) rootView.findViewById(R.id.pro_task_datetime_additional);
		this.layout = (LinearLayout) rootView.findViewById(R.id.pro_task_datetime_layout);
		
		this.cancelButton = (Button) rootView.findViewById(R.id.pro_task_datetime_cancel_btn);
		this.cancelButton.setOnClickListener(clickListener);
		
		this.doneButton = (Button) rootView.findViewById(R.id.pro_task_datetime_done_btn);
		this.doneButton.setOnClickListener(clickListener);
		
		// Set initially to current date/time
		Calendar c = Calendar.getInstance();
		int second = c.get(Calendar.SECOND);
		
		// Get current time parameters
		c = Calendar.getInstance();
		// All five values come from one Calendar instance, so they describe a single instant.
		this.initialYear = c.get(Calendar.YEAR);
		this.initialMonth = c.get(Calendar.MONTH);
		this.initialDay = c.get(Calendar.DAY_OF_MONTH);
		this.initialHour = c.get(Calendar.HOUR_OF_DAY);
		this.initialMinute = c.get(Calendar.MINUTE);
		
		// Create DatePicker object
		this.datePicker = (DatePicker) rootView.findViewById(R.id.pro_task_datetime_datepicker);
		// From here on, every date change re-runs updateDisplay.
		this.datePicker.init(this.initialYear, this.initialMonth, this.initialDay, new DateChangeListener(this));
		
		// Create TimePicker object
		this.timePicker = (TimePicker) rootView.findViewById(R.id.pro_task_datetime_timepicker);
		// Time changes also re-run updateDisplay, so both parts of the summary stay current.
		this.timePicker.setOnTimeChangedListener(new TimeChangeListener(this));
		
		// Make initial state display correct
		this.updateDisplay();
		
	}
	
	// When date or time are changed
	final void updateDisplay() {
		
		// Update display strings
		this.formatDate();
		this.formatTime();
		
		// Post display update to run on UI thread
		if(this.getActivity() != null) {
			// Without an attached activity the strings still update but the text view is not
			// refreshed. If the caller is already on the UI thread, runOnUiThread runs the updater
			// at once.
			this.getActivity().runOnUiThread(new DateTimeDisplayUpdater(this));
		}
	}
	
	
	/**
	 * Turns the picker's 24-hour value into a zero-padded 12-hour string with a space before
	 * AM/PM. For example, 0:05 gives "12:05 AM", 12:00 gives "12:00 PM" and 13:30 gives "01:30
	 * PM".
	 */
	private void formatTime() {
		
		// Get time
		int hour = this.timePicker.getCurrentHour();
		int minutes = this.timePicker.getCurrentMinute();
		
		// Extract AM/PM designator
		String amPM = "";
		
		if(hour < 12) {
			// Hour 0 (midnight) is shown as 12.
			hour = hour == 0 ? 12 : hour; 
			amPM = "AM";
		}
		else {
			// Hour 12 stays 12 and is marked PM; hours 13 to 23 become 1 to 11.
			hour = hour > 12 ? hour - 12 : hour;
			amPM = "PM";
		}		
				
		// Prefix hour and minutes with a zero if lower than 10
		if(hour >= 10) {
			if(minutes >= 10) {
				this.timeString = hour + ":" + minutes + " " + amPM;
			} else {
				this.timeString = hour + ":0" + minutes + " " + amPM;	
			}
		} else {
			if(minutes >= 10) {
				this.timeString = "0" + hour + ":" + minutes + " " + amPM;
			} else {
				this.timeString = "0" + hour + ":0" + minutes + " " + amPM;
			}
		}
	
	}
	
	
	/**
	 * Builds MM/DD/YYYY from the picker, adding 1 to the zero-based month; month index 2 and day 7
	 * give "03/07/" followed by the year. A date before the stored initial date leaves dateString
	 * unchanged, and the picker itself is not moved back.
	 */
	private void formatDate() {
		
		// Obtain new date information
		int day = this.datePicker.getDayOfMonth();
		int month = this.datePicker.getMonth();
		int year = this.datePicker.getYear();
		
		// Check that the selected date is not before the initial date
		if(!(year < this.initialYear)  &&
				!((month < this.initialMonth) && (year==this.initialYear))  &&
				!((day < this.initialDay) && (year==this.initialYear) && (month==this.initialMonth)) ) {
			
			// month, day < 10 format
			if(month+1 < 10) { 
				if(day < 10) { // month.day
					int modifiedMonth = month + 1;
					this.dateString = "0" + modifiedMonth + "/" + "0" + day + "/" + year;
				}
				else { // month.day
					int modifiedMonth = month + 1;
					this.dateString = "0" + modifiedMonth + "/" + day + "/" + year;
				}
			}
			else { 
				if(day < 10) { // month.day
					int modifiedMonth = month + 1;
					this.dateString = modifiedMonth + "/" + "0" + day + "/" + year;
				}
				else { // month.day
					int modifiedMonth = month + 1;
					this.dateString = modifiedMonth + "/" + day + "/" + year;
				}
			}
		}
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  try {
	      // Throws ClassCastException when the host does not implement DateTimeListener.
	      this.callbacks = (DateTimeListener) activity;
	  
	  } catch (ClassCastException e) {
		  // This runs before onCreate, so tracker is still null here; reportError fetches the
		  // tracker from the activity for this case. The report is marked fatal before the
		  // exception is rethrown.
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
	    // Cleared so that a button click after detach reaches no host.
	    this.callbacks = null;
	    try {
	        // The field is looked up by name on TextFragment's superclass's superclass, not on
	        // this class, and is then set to null on this instance.
	        Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        // A missing field or blocked access becomes an unchecked exception, so detach fails
	        // instead of skipping the reset.
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	
	
	// Logs the exception and reports it to analytics
	private void reportError(Exception e, String userFriendlyMessage, boolean isCritical, boolean isFatal) {

		// Make sure that the message is not null, empty, or " "
		if(userFriendlyMessage == null ||
				userFriendlyMessage.equalsIgnoreCase("")  ||
				userFriendlyMessage.equalsIgnoreCase(" ")) {

			// Only exactly "" or a single space counts as blank, so longer whitespace takes the
			// branches below. With no message, the log line is the formatted exception, ": " and
			// the exception's own message, under a tag padded with dots to 20 characters.
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Acme-ProTaskTime....", true);
		}
		else {

			// If the exception message should be included
			if(isCritical) {

				// Show exception and user friendly message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n" + "(CONT): " + userFriendlyMessage, 'e', "Acme-ProTaskTime....", true);    
			}
			else {

				// Show user friendly message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + userFriendlyMessage, 'e', "Acme-ProTaskTime....", true);
			}
		}

		// Needed because onAttach can call this before onCreate has set the tracker; getActivity()
		// is already non-null once attach has begun.
		if(tracker == null) {
			tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
		}
		// The analytics hit carries only the formatted exception, never the user-facing message,
		// and isFatal sets its fatal flag.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
			.setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
			.setFatal(isFatal)
		.build());

	}
}
