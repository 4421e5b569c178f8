/*
 * Shows HTML passed in the "REQUEST WEB" argument inside an untitled dialog that cannot be
 * cancelled, with a localized close button. onCreate records an analytics screen view and installs
 * a CrashReporter around the current default exception handler. onCreateView loads the page only
 * when arguments exist; without them the web view stays blank. The close button dismisses the
 * dialog through CloseButtonListener2, so it is the only way out short of the host removing the
 * fragment.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import java.lang.reflect.Field;

public class WebDialogFragment extends DialogFragment {
	private Button closeButton;
	private FragmentCallback callback;
	private WebView webView;
	private View rootView;
	private com.google.android.gms.analytics.Tracker tracker;	//Declare tracker
	private String screenPrefix = "DialogFragment~";	//Prefix used for view name
	private String screenName = "WebView";				//Name of current view
	/**
	 * Created with the field, so it holds this fragment from construction onward.
	 */
	private View.OnClickListener closeListener = new CloseButtonListener2(this);
	
	public WebDialogFragment() {
		//Default constructor
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Dialog without title
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature is removed before DialogFragment sets the content from onCreateView,
		// which is the point where requestFeature still takes effect.
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate runs after the fragment is attached, so the activity and its application are
		// available here.
		tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(); //Get Application's tracker
		
		//Setup uncaught exception handler
		CrashReporter initializeCR = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext());
		// Each creation wraps whichever handler is the default at that moment, so repeated
		// creations stack CrashReporter instances.
		Thread.setDefaultUncaughtExceptionHandler(initializeCR);
		
		//Sends screen name along with prefix (Class Name) for GA view tracking
		tracker.setScreenName(screenPrefix + screenName);
		
		//Send screen view
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Initialize local variables
		setCancelable(false);
		// Because setCancelable(false) was called just before, back presses and outside touches do
		// not close this dialog.
		rootView = inflater.inflate(R.layout.fragment_web_view_dialog, container, false);
		
		if (getArguments() != null) {
			//Initialize webview and load the passed html
			webView = (WebView) rootView.findViewById(R.id.webView_dialog_wv);
			WebSettings webSettings = webView.getSettings();
			// JavaScript is enabled so that scripts inside the passed HTML can run.
			webSettings.setJavaScriptEnabled(true);
			// The HTML is loaded as text/html in UTF-8, with an empty base URL and an empty
			// history URL.
			webView.loadDataWithBaseURL("", getArguments().getString("REQUEST WEB"), "text/html", "UTF-8", "");
		}
		
		//Instantiate local button
		closeButton = (Button) rootView.findViewById(R.id.webview_dialog_close_btn);
		// The service_6 resource string is used as a key for UiConfigHandler, which supplies the
		// localized close label.
		closeButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.service_6))); //Localized button text
		
		closeButton.setOnClickListener(closeListener);
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        
        //Reset callback, then clear the child fragment manager through reflection
        callback = null;
        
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
}
