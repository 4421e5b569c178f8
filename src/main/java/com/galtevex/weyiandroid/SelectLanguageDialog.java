package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements a DialogFragment that lets the user select a language from a list
 */
public class SelectLanguageDialog extends DialogFragment {
    
	// Layout Elements
	private View dialogView;
    private ListView listView;
    
    // Layout and Info Areas
    public JSONArray languages;
    
    // Listeners
    public LanguageDialogFragment languageSelector;
    
    // Google Analytics
 	private com.google.android.gms.analytics.Tracker tracker;
 	private String trackerPrefix = "DialogFragment~";
 	private String trackerScreen = "SelectLanguage";
    
    /**
     * Builds a full-screen, title-less black dialog with the flip animation; onCreateView supplies
     * the actual content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Create an empty full-screen layout for the dialog
    	RelativeLayout layout = new RelativeLayout(getActivity());
    	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	layout.setLayoutParams(layoutParams);
    	
    	
    	Dialog newDialog = new Dialog(getActivity());

    	// Remove the selector title bar in the dialog
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(layout);
        newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        newDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Set on the window attributes before the dialog is shown, so the animation applies to its
        // first appearance.
        newDialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return newDialog;
    }
    
    /**
     * Inflates an empty menu so only the home item can reach onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	MenuInflater menuInflater = inflater;
    	menuInflater.inflate(R.menu.menu_empty, menu);
    	super.onCreateOptionsMenu(menu, menuInflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuResult;
    	switch (item.getItemId()) {
            // Home closes the dialog and consumes the event; any other item goes to the default
            // handling.
            case android.R.id.home:
                dismiss();
                menuResult = true;
                break;
            default:
                menuResult = super.onOptionsItemSelected(item);
    	}
    	return menuResult;
    }
    
    /**
     * Needs an attached activity whose application is an AnalyticsApplication; any other
     * application class fails the cast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	 // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        
        // Set this as our crash reporter class and track the dialog screen name
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
 	 	tracker.setScreenName(trackerPrefix + trackerScreen);
 	 	tracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build()); 
    	
    	// Must be set so that onCreateOptionsMenu is called for this fragment.
    	setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containter, Bundle savedInstanceState) {
    	
        // Back and outside taps cannot close the dialog; only the close button or choosing a
        // language does.
        setCancelable(false);
        
        // Find the layout for the selection page
        dialogView = inflater.inflate(R.layout.dialog_select_language, containter,false);
        
        // Set a listener on the close button - clicking it closes the dialog
        Button closeButton = (Button) dialogView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new DialogDismissListener(this));
        
        // Set the text for the button
        String uiValue;
        
        // The resource string is a key; UiConfigHandler returns its configured text or a default.
        uiValue = getResources().getString(R.string.language_select_view_1);
        closeButton.setText(UiConfigHandler.getInstance().getValueOrDefault(uiValue));
        
        listView = (ListView) dialogView.findViewById(R.id.select_language_dialog_listview);

        // Get the language items and populate a list of strings with them
        String[] languageTitle = new String[languages.length()];
        for(int i = 0; i < languages.length(); i++) {
        	try {
        		languageTitle[i] = languages.getJSONObject(i).getString("LanguageName");
        	} catch(JSONException e) {
        		// On a bad entry the dialog is dismissed and the view is returned without a list
        		// adapter.
        		dismiss();
        		logAndTrackError(e, null, false, false);
        		return dialogView;
        	}
        }
        
        // Create the array adapter to bind the array to the listview
         ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                 R.layout.language_layout, R.id.language_tv, languageTitle);
         getDialog().getActionBar();
         listView.setAdapter(arrayAdapter);
         
         // Set a listener on the list of items
         listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
         // Clicks are handled by LanguageItemClickListener, which passes the row position on and
         // then dismisses the dialog.
         listView.setOnItemClickListener(new LanguageItemClickListener(this));

        return dialogView;
    }
    
    /**
     * Used to log failures into the log file and to Google Analytics
     * @param error the exception to report
     * @param errorDescription optional text logged with the exception
     * @param isContinuation whether the description is appended to the exception message
     * @param isTerminal whether the exception is reported as fatal
     */
	private void logAndTrackError(Exception error, String errorDescription, boolean isContinuation, boolean isTerminal) {
		// Null, an empty string and a single space all count as having no description; two spaces
		// count as a description.
		if(errorDescription == null || errorDescription.equalsIgnoreCase("") || errorDescription.equalsIgnoreCase(" ")) {
			// Log the exception message
			FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "Weyi-SelectLangDialF", true);
		} else {
			// isContinuation only matters when a real description is given.
			if(!isContinuation) {
				// Log the description in place of the exception message
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + errorDescription, 'e', "Weyi-SelectLangDialF", true);
			} else {
				// Log the exception message followed by the description
				FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): " + errorDescription, 'e', "Weyi-SelectLangDialF", true);
			}
		}

		// Describe the message that will be sent to Google Analytics
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder().setDescription(ErrorFormatter.format(Thread.currentThread().getName(), error)).setFatal(isTerminal).build());
	}
    
}
