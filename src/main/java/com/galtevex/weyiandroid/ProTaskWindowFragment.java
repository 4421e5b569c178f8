/*
 * Shows a non-cancelable, untitled dialog with a flip animation that holds a ViewPager of settings
 * pages and a close button. SettingsPagerAdapter supplies the pages through this fragment's child
 * fragment manager. Public methods let other code jump to a page, close the dialog, or replace it
 * with the cancellation-insurance dialog. The host activity must implement ProTaskWindowListener,
 * which declares no methods; onAttach only checks the cast. onCreate records a screen view and
 * installs a crash handler, a bad host is reported as fatal, and onDetach resets a field by
 * reflection.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.galtevex.weyiandroid.adapters.SettingsPagerAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.chat.ErrorFormatter;

import java.lang.reflect.Field;

public class ProTaskWindowFragment extends DialogFragment {

	private View rootView;
	private ViewPager viewPager;
	private String dialogTag = "DialogFragment~";
	private String screenName = "ProTaskWindow";
	/**
	 * Set in onCreate, or in onAttach before a bad host is reported. reportError uses it.
	 */
	private com.google.android.gms.analytics.Tracker tracker;
	
	// The fragment parent listener
	private ProTaskWindowListener listener;
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	     Dialog dialog = super.onCreateDialog(savedInstanceState);
	     dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);     
	     // The dialog window's enter and exit animations come from the FlipDialogAnimation style.
	     dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
	     return dialog;
	  }
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
		tracker = application.getTracker();
		
		// Wraps the current default handler only when it is not already a CrashReporter, so
		// repeated creations do not stack handlers.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,
	                Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
		}
		
		// The screen is recorded as "DialogFragment~ProTaskWindow".
		tracker.setScreenName(dialogTag + screenName);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		this.setCancelable(false);
		// With a container and no attachToRoot flag, inflate attaches the layout to that container
		// when it is non-null and returns the container.
		rootView = inflater.inflate(R.layout.fragment_pro_task_window, container);
		
		// The pages are child fragments of this dialog and live in the child fragment manager that
		// onDetach later resets.
		SettingsPagerAdapter settingsPagerAdapter = new SettingsPagerAdapter(this.getChildFragmentManager());
		this.viewPager = (ViewPager) rootView.findViewById(R.id.protask_pager);
		this.viewPager.setAdapter(settingsPagerAdapter);
		
		ImageButton close = (ImageButton) rootView.findViewById(R.id.protask_close_button);
		// The close button dismisses the dialog through WindowCloseListener.
		close.setOnClickListener(new WindowCloseListener(this));
		
		return rootView;
    }
	
	
	public void goToPageOne() {
		// ViewPager positions count from zero, and setCurrentItem clamps a position past the last
		// page to the last page; true requests a smooth scroll.
		this.viewPager.setCurrentItem(1, true);
	}
	
	public void goToPageTwo() {
		this.viewPager.setCurrentItem(2, true);
	}
	
	public void goToPageThree() {
		this.viewPager.setCurrentItem(3, true);
	}
	
	public void closeWindow() {
		// Allowing state loss lets the dismiss go through even after the host has saved its state.
		this.dismissAllowingStateLoss();
	}
	
	public void showCancellationInsurance() {
		// Dismisses first, then shows a new ProTaskCancelInsuranceDialog under the tag
		// "cancellationInsuranceView" on the fragment manager that held this dialog.
		this.dismissAllowingStateLoss();
		ProTaskCancelInsuranceDialog cancellationView = new ProTaskCancelInsuranceDialog();
		cancellationView.show(this.getFragmentManager(), "cancellationInsuranceView");
	}
	
	public void goToPageFour() {
		this.viewPager.setCurrentItem(4, true);
	}
	
	
	/**
	 * Same dismiss-then-show sequence and tag as showCancellationInsurance.
	 */
	public void closeAndShowCancellationInsurance() {
		this.dismissAllowingStateLoss();
		ProTaskCancelInsuranceDialog cancellationPolicy = new ProTaskCancelInsuranceDialog();
		cancellationPolicy.show(this.getFragmentManager(), "cancellationInsuranceView");
	}
	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  try {
	      // The interface is empty, but the cast still rejects hosts that do not implement it.
	      this.listener = (ProTaskWindowListener) activity;
	  
	  } catch (ClassCastException e) {
		  // The tracker is not set yet because onAttach runs before onCreate.
		  tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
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
	    this.listener = null;
	    try {
	        // Looks the field up by name on TextFragment's superclass's superclass and sets it to
	        // null on this instance.
	        Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        // A missing field or blocked access becomes an unchecked exception.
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

			// Only exactly "" or a single space counts as blank. onAttach passes null, so its
			// report takes this branch and logs the exception's own message.
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Acme-ProTaskWindow..", true);
		}
		else {

			// If the exception message should be included
			if(isCritical) {

				// Show exception and user friendly message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n" + "(CONT): " + userFriendlyMessage, 'e', "Acme-ProTaskWindow..", true);    
			}
			else {

				// Show user friendly message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + userFriendlyMessage, 'e', "Acme-ProTaskWindow..", true);
			}
		}

		// The hit carries the formatted exception and the fatal flag, never the user message.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
			.setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
			.setFatal(isFatal)
		.build());

	}
}
