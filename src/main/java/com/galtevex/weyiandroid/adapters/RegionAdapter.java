/*
 * Shows regions, each a MediaDetail, as a flag image and a country name. The lower-cased
 * getFullUrl value serves as a drawable resource name for the flag, and getThumbUrl supplies the
 * displayed name. Rows are recycled through a RegionViewHolder kept in the view tag.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.model.MediaDetail;

import java.util.ArrayList;

public class RegionAdapter extends ArrayAdapter {
	
	/**
	 * Used only to build the CrashReporter in the constructor.
	 */
	private Tracker tracker;

	
	/**
	 * The application context must be an AnalyticsApplication. A CrashReporter is chained onto
	 * the default handler unless one is already installed there.
	 */
	public RegionAdapter(Context c,  ArrayList r){
		super(c, R.layout.region_item_layout, r);
		tracker = ((AnalyticsApplication) c.getApplicationContext()).getTracker();
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			CrashReporter reporter = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), c.getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
	}
	
	@Override
	public View getView(int position, View customView, ViewGroup parent){	
		// Entries must each be a MediaDetail, or the cast throws ClassCastException.
		MediaDetail item = (MediaDetail) this.getItem(position);
		RegionViewHolder holder;
		if(customView == null)
		{
			holder = new RegionViewHolder();
			LayoutInflater regionInflater = LayoutInflater.from(getContext());
			customView = regionInflater.inflate(R.layout.region_item_layout, parent, false);
			holder.flagImage = (ImageView) customView.findViewById(R.id.region_flag_iv);
			holder.countryText = (TextView) customView.findViewById(R.id.region_country_tv);
			customView.setTag(holder);
		} else {
			holder = (RegionViewHolder) customView.getTag();
		}
		// The holder's context is refreshed from the flag view on every bind, and resources are
		// looked up through it.
		holder.context = holder.flagImage.getContext();
		// A null getFullUrl throws NullPointerException here. Example: "FR" becomes "fr" and is
		// looked up as a drawable of that name.
		String countryCode = item.getFullUrl().toLowerCase().toString();
		// Android resource names cannot be Java keywords, so the code "do" is looked up under
		// "doalt" instead.
		if(countryCode.equalsIgnoreCase("do"))
		{
			countryCode = "doalt";
		}
		// getIdentifier returns 0 when this package has no drawable with that name.
		int countryId = holder.context.getResources().getIdentifier(countryCode, "drawable", holder.context.getPackageName());
		//If no drawable matches, fall back to the placeholder flag
		if(countryId == 0){
			countryCode = "zzzz";
			countryId = holder.context.getResources().getIdentifier(countryCode, "drawable", holder.context.getPackageName());
		}
		holder.flagImage.setImageResource(countryId);
		holder.countryText.setText(item.getThumbUrl());
		
		return customView;
	}
}
