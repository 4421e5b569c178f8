/*
 * Full-screen dialog fragment that shows a block of text. When the view is created it sends a
 * screen view to the analytics tracker, installs a CrashReporter around the current default
 * uncaught exception handler unless one is already installed, and inflates the text layout with a
 * TextTouchListener that scrolls on touch and closes the dialog on a quick tap. The caller sets
 * the public text field before that point. onCreateDialog supplies a white, titleless,
 * screen-filling dialog with a flip animation, and onDetach clears a support-library field by
 * reflection.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;

import java.lang.reflect.Field;

public class TextFragment extends DialogFragment {
	/**
	 * Copied into the TextView only in onCreateView, so it must be set before then, and later
	 * changes are not shown.
	 */
	public String text;
	
	private com.google.android.gms.analytics.Tracker tracker;
    /**
     * Joined with viewName into the screen name sent to the tracker:
     * "DialogFragment~TextFragmentView".
     */
    private String screenPrefix = "DialogFragment~";
    private String viewName = "TextFragmentView";
	
	TextView textView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //*****************TRACKING SETUP**************************/
        //******************This is for Google Analytics*************************
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The host activity's Application must be an AnalyticsApplication, or this cast fails.
        tracker = application.getTracker();

        //For Tracking Crash and Exceptions
        //Now set the uncaught exception handler
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        //***********Tracking specific to this class*************************
        //Set screen name
        tracker.setScreenName(screenPrefix + viewName);
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //****************************************************************/
		RelativeLayout rl=(RelativeLayout)inflater.inflate(R.layout.fragment_text_view, container, false);
		textView=(TextView)rl.findViewById(R.id.fragmentTextView);
		textView.setText(this.text);
		TextTouchListener myList = new TextTouchListener(this);
		textView.setOnTouchListener(myList);

		return rl;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This empty layout is only the first content; DialogFragment later sets the view from
		// onCreateView as the dialog's content.
		RelativeLayout rl=new RelativeLayout(getActivity());
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Dialog dialog =new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rl);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Calling setLayout after setContentView makes the window fill the screen instead of
		// wrapping its content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().getAttributes().windowAnimations=R.style.FlipDialogAnimation;
		return dialog;
	}
	
	@Override
	public void onDetach() {
	  super.onDetach();
	  try {
	    // The field sits two superclasses up, on the support Fragment class above DialogFragment,
	    // and is set to null after super.onDetach has run.
	    Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
	    childFragmentManager.setAccessible(true);
	    childFragmentManager.set(this, null);

	  } catch (NoSuchFieldException e) {
	    // If the field is missing or cannot be accessed, the error is rethrown unchecked and the
	    // detach fails.
	    throw new RuntimeException(e);
	  } catch (IllegalAccessException e) {
	    throw new RuntimeException(e);
	  }
	}

}
