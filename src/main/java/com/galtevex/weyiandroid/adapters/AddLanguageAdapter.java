package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.model.LanguageEntry;

import java.util.ArrayList;

/**
 * The item list must hold LanguageEntry objects, since getView casts each one.
 */
public class AddLanguageAdapter extends ArrayAdapter {
    private Tracker analytics;

    /**
     * An adapter installs a CrashReporter that wraps the current default handler, unless one is already installed.
     */
    public AddLanguageAdapter(Context context, ArrayList items) {
        super(context, R.layout.add_language_item_layout, items);
        analytics = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analytics, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));
        }
    }

    /**
     * Row views are looked up once and reused through the tag holder. Only the language name is
     * written for each position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Get the data item for this position

        // Check if an existing view is being reused, otherwise inflate the view
        AddLanguageViewHolder viewHolder; // view lookup cache stored in tag

        LanguageEntry languageEntry = (LanguageEntry)this.getItem(position);

        if (view == null) {
            viewHolder = new AddLanguageViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.add_language_item_layout, parent, false);
            viewHolder.languageName = (TextView)view.findViewById(R.id.add_language_tv);
            viewHolder.proficiency = (TextView) view.findViewById(R.id.add_proficiency_tv);
            viewHolder.removeButton = (ImageButton)view.findViewById(R.id.add_language_remove_btn);
            // Cache the viewHolder object inside the fresh view
            view.setTag(viewHolder);
        }
        else
        {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (AddLanguageViewHolder)view.getTag();
        }

        viewHolder.languageName.setText(languageEntry.getLanguageName());

        // Return the completed view to render on screen
        return view;
    }
}
