/*
 * Handles a tap in the region list. It stores the chosen MediaDetail's index, title, thumbnail URL
 * and full URL through the activity helper, then ends the activity with RESULT_OK and an empty
 * result intent.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galtevex.weyiandroid.model.MediaDetail;

import java.util.ArrayList;

// Called when the user selects a region
class RegionItemClickListener implements AdapterView.OnItemClickListener {
	final SelectRegionActivity settingsActivity;
	/**
	 * A raw list whose entries are cast to MediaDetail. The tapped position indexes straight into
	 * it, so its order must match the adapter's rows.
	 */
	final ArrayList regions;
	RegionItemClickListener(SelectRegionActivity activity, ArrayList regions) {
		settingsActivity = activity;
		this.regions = regions;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Store the details of the selected region, then return an OK result
		settingsActivity.activityHelper.setRegion(((MediaDetail)regions.get(position)).getIndex(), ((MediaDetail)regions.get(position)).getTitle(),
				                                           ((MediaDetail)regions.get(position)).getThumbUrl(), ((MediaDetail)regions.get(position)).getFullUrl());
		Intent resultIntent = new Intent();
		settingsActivity.setResult(settingsActivity.RESULT_OK, resultIntent);
		settingsActivity.finish();
	}
}
