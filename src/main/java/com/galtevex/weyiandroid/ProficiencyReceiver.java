/*
 * Refreshes the proficiency list when a broadcast with the select-proficiency action arrives,
 * reloading the data from the loader and redrawing the list view; other actions are ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProficiencyReceiver extends BroadcastReceiver {

	final ProficiencyActivity activity;
	
	ProficiencyReceiver(ProficiencyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reload the proficiency data and repopulate the list
		if (intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSelectProficiency")) {
			// The data is replaced before the list is redrawn, so item clicks index into the same
			// entries the rows show.
			this.activity.languages = this.activity.loader.getProficiencies();
			String[] proficiencyNames = this.activity.extractNames(this.activity.loader.getProficiencyCodes());
			this.activity.populateList(this.activity.listView, proficiencyNames);
		}
	}
}
