/*
 * Handles a tap in the proficiency list. It reads the tapped entry's "CodeId" and stores it as the
 * selection, then either saves it for the current language and opens the screen named by
 * callingActivity, or goes to the main home screen. A JSON error stops all navigation.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

class ProficiencyItemClickListener implements AdapterView.OnItemClickListener {
	
	final ProficiencyActivity activity;
	
	ProficiencyItemClickListener(ProficiencyActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	        try {
				// Indexes the activity's current data by the tapped row, so the rows must have
				// been built from this same data; ProficiencyReceiver refreshes both together.
				JSONObject language = this.activity.languages.getJSONObject(position);
				// optInt returns 0 when "CodeId" is absent or not numeric, so such an entry still
				// counts as a valid selection of 0.
				this.activity.selectedPosition = language.optInt("CodeId");
	        }
	        catch(JSONException e) {
	            // -1 blocks the navigation below, and the error goes to logError with non-critical
	            // and non-fatal flags.
	            this.activity.selectedPosition = -1;
	            this.activity.logError(e, null, false, false);
	        } 
	        
	        // Negative code ids are skipped here, as are failed reads; callingActivity is compared
	        // ignoring case.
	        if (this.activity.selectedPosition >= 0) {
	        	
	        	// Choose the next screen based on the calling activity
	        	if (this.activity.callingActivity.equalsIgnoreCase("LanguageSkillsActivity")) {
	        		
	        		// Store selected skill
		        	this.activity.loader.addLanguage(this.activity.languageId, this.activity.selectedPosition);
	        		
	        		// Open the language skills screen
					Intent i = new Intent(this.activity.context, LanguageSkillsActivity.class);
					this.activity.startActivity(i);
					
	        	} else if (this.activity.callingActivity.equalsIgnoreCase("AccountActivity"))  {
	        		
	        		// Store selected skill
		        	this.activity.loader.addLanguage(this.activity.languageId, this.activity.selectedPosition);
	        		
	        		// Open the account screen
					Intent i = new Intent(this.activity.context, AccountActivity.class);
					this.activity.startActivity(i);
	        	}
	        	else {
	        		// Open the main home screen
					Intent i = new Intent(this.activity.context, MainHomeActivity.class);
					// Any other callingActivity value opens the home screen without saving the
					// selection.
					this.activity.startActivity(i);    
	        	}
	        
	        }
	}
}
