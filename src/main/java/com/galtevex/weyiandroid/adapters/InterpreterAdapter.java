/*
 * Lists interpreters, each a Place, as rows showing photo, type, native and other languages, rate
 * per minute and rating. getView reuses rows through an InterpreterViewHolder stored as the view
 * tag, so findViewById runs only when a row is first inflated. Languages are split by proficiency
 * into two comma-joined strings, each passed through StringUtils.trimTrailingComma.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.chat.StringUtils;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.Place;
import com.galtevex.weyiandroid.libs.TextProficiency;
import com.galtevex.weyiandroid.logging.CrashReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom Adapter to populate a list with interpreters
 */
public class InterpreterAdapter extends ArrayAdapter {
	
	/**
	 * Used only to build the CrashReporter in the constructor.
	 */
	private Tracker tracker;
	

	/**
	 * The application context must be an AnalyticsApplication. An instance chains a CrashReporter
	 * onto the default handler unless one is already installed.
	 */
	public InterpreterAdapter(Context c, List interpreters) {
		super(c, R.layout.select_interpretor_item_layout, interpreters);
		this.tracker = ((AnalyticsApplication) c.getApplicationContext()).getTracker();
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			CrashReporter reporter = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), c.getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
	}
	
	@Override
	public View getView(int position, View customView, ViewGroup parent){	
		// Entries come from the list given to the constructor and must each be a Place, or the
		// cast throws ClassCastException.
		Place place = (Place) this.getItem(position);
		InterpreterViewHolder holder;
		// A new row gets a holder filled once; a recycled row returns the holder saved in its tag,
		// so every field is overwritten below.
		if(customView == null)
		{
			holder = new InterpreterViewHolder();
			LayoutInflater interpreterInflator = LayoutInflater.from(getContext());
			customView = interpreterInflator.inflate(R.layout.select_interpretor_item_layout
					, parent, false);
			holder.photoImage = (ImageView) customView.findViewById(R.id.select_inerpretor_profile_img);
			holder.callButton =(ImageButton) customView.findViewById(R.id.select_inerpretor_call_btn);
			holder.typeText = (TextView) customView.findViewById(R.id.select_interpretor_type_text);
			holder.languagesText = (TextView) customView.findViewById(R.id.select_interpretor_languages_text);
			holder.otherLanguagesText = (TextView) customView.findViewById(R.id.select_interpretor_other_languages_text);
			holder.rateText = (TextView) customView.findViewById(R.id.select_interpretor_rate_text);
			holder.ratingBar = (RatingBar) customView.findViewById(R.id.select_interpretor_ratingBar);
			customView.setTag(holder);
		} else {
			holder = (InterpreterViewHolder)customView.getTag();
		}
		
		holder.photoImage.setImageBitmap(place.thumbnail);
		holder.typeText.setText(place.type);
		StringBuffer nativeLanguages = new StringBuffer();
		StringBuffer otherLanguages = new StringBuffer();
		HashMap<String, TextProficiency> languages = place.languages;
		// A null or empty map leaves both buffers empty, so both language views are cleared rather
		// than keeping a recycled row's text.
		if(languages != null && languages.size() > 0) {
			for(Map.Entry<String, TextProficiency> values: languages.entrySet()){
				TextProficiency proficiency = values.getValue();
				// Native goes to the first buffer and every other proficiency to the second. A
				// null proficiency makes the switch throw NullPointerException. Order follows
				// HashMap iteration, not the order the languages were added.
				switch(proficiency){
				case Native:
					nativeLanguages.append(values.getKey() + " ,");
					break;
				default:
					otherLanguages.append(values.getKey() + " ,");
					break;
				}
			}
		}
		// Example: native entries French and Spanish build "French ,Spanish ," before
		// StringUtils.trimTrailingComma is applied.
		holder.languagesText.setText(StringUtils.trimTrailingComma(nativeLanguages.toString()));
		holder.otherLanguagesText.setText(StringUtils.trimTrailingComma(otherLanguages.toString()));
		// The rate is concatenated as Java prints its type between a dollar sign and "/minute";
		// the rating is cast to float for the RatingBar.
		holder.rateText.setText("$" + place.rate + "/minute");
		holder.ratingBar.setRating((float) place.rating);
		return customView;
		
	}

}
