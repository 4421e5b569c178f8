/*
 * Lists translation requests, each a JSONObject, as rows that show detail text, a language pair, a
 * status and a coloured status square. Entries are kept both in a local list, which getCount,
 * getItem, findByTextBlockId and getView read, and in the ArrayAdapter's own list, and every
 * mutator changes the two in step so their positions stay aligned. updateItem carries fields of
 * the replaced entry over, and getView derives the colour from Done and DPTFailed.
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
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationHistoryAdapter extends ArrayAdapter {
    private ArrayList items = new ArrayList();
    /**
     * These view fields are rebound on every getView call and point at the widgets of the row
     * bound most recently.
     */
    TextView titleDetail;
    TextView detail;
    TextView titleLanguage;
    TextView language;
    TextView titleStatus;
    TextView status;
    ImageView statusImage;
    private Context context;
    private Tracker analytics;

    /**
     * Installs a CrashReporter around the handler set before it, unless the current default handler
     * is already a CrashReporter.
     */
    public TranslationHistoryAdapter(Context context, int textViewResourceId) {
        // textViewResourceId goes only to ArrayAdapter; getView inflates dpt_list_bubble itself.
        super(context, textViewResourceId);
        analytics = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analytics, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));

        this.context = context;
    }

    @Override
    public void add(Object object) {
        // Casts to JSONObject, so any other type throws ClassCastException.
        JSONObject MessageItem = (JSONObject)object;
        addItem(MessageItem);
    }

    @Override
    public void remove(Object object) {
        JSONObject MessageItem = (JSONObject)object;
        removeItem(MessageItem);
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public void addItem(JSONObject MessageItem){
        items.add(MessageItem);
        super.add(MessageItem);
    }

    /**
     * Removes the first matching entry from each list; an entry in neither list leaves both
     * unchanged.
     */
    public void removeItem(JSONObject MessageItem) {
        items.remove(MessageItem);
        super.remove(MessageItem);
    }

    /**
     * Replaces the item at position, keeping the old item's Info, FromLanguage and ToLanguage, and
     * its Done unless MessageItem has one. A key missing from the old item is skipped and the
     * remaining keys are still copied.
     */
    public void updateItem(int position, JSONObject MessageItem){
        try {
            // A position outside the list throws IndexOutOfBoundsException, which is not caught
            // here.
            JSONObject old = (JSONObject) items.get(position);
            // Kept values overwrite whatever the new item holds for these keys. Example: old
            // {Info:"a", Done:true} and new {Info:"b"} end as {Info:"a", Done:true}, because Done
            // counts as null in the new item.
            if (old.has("Info")) MessageItem.put("Info", old.get("Info"));
            if (old.has("FromLanguage")) MessageItem.put("FromLanguage", old.get("FromLanguage"));
            if (old.has("ToLanguage")) MessageItem.put("ToLanguage", old.get("ToLanguage"));
            if (MessageItem.isNull("Done") && old.has("Done"))
                MessageItem.put("Done", old.get("Done"));

        } catch (JSONException Ex) {
            // If a get or put fails, the keys after it are not copied, but the replacement below
            // still runs.
            Ex.printStackTrace();
        }
        // Both lists drop the old entry before the new one goes in at the same index;
        // super.getItem reads the ArrayAdapter's list, which still holds the old entry at that
        // point.
        items.remove(position);
        super.remove((JSONObject) super.getItem(position));
        items.add(position, MessageItem);
        super.insert(MessageItem, position);
    }

    public int getCount(){
        return this.items != null ? items.size() : 0;
    }

    public JSONObject getItemAt(int index){
        return (JSONObject)this.items.get(index);
    }

    /**
     * Returns the first entry whose TextBlockId equals id, or null when none matches or the list
     * is empty.
     */
    public JSONObject findByTextBlockId(int id) {
        JSONObject result = null;

        for (Object i : items) {
            JSONObject messageItem = (JSONObject)i;

            try {
                if (messageItem.getInt("TextBlockId") == id) {
                    result = messageItem;
                    break;
                }
            } catch (JSONException Ex) {
                Ex.printStackTrace();
                // an item without a readable id is skipped
                continue;
            }
        }

        return result;
    }

    public View getView(final int index, View row, ViewGroup parent){
        JSONObject messageitem = getItemAt(index);
        if (row == null){
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.dpt_list_bubble, parent, false);

        }
        titleDetail = (TextView)row.findViewById(R.id.translation_detail_label_title);
        detail = (TextView)row.findViewById(R.id.translation_detail_label);

        titleLanguage = (TextView)row.findViewById(R.id.translation_language_label_title);
        language = (TextView)row.findViewById(R.id.translation_language_label);

        titleStatus = (TextView)row.findViewById(R.id.translation_status_label_title);
        status = (TextView)row.findViewById(R.id.translation_status_label);

        statusImage = (ImageView)row.findViewById(R.id.status_image_view);

        // The title labels are set before the try, so they stay correct even when reading the
        // entry fails.
        titleDetail.setText(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.dpt_detail_title)));
        titleLanguage.setText(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.dpt_language_title)));
        titleStatus.setText(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.req_status)));

        try {


            // isNull covers both a missing key and a JSON null, and either case falls back to an
            // empty string.
            if (!messageitem.isNull("Info"))
            detail.setText(messageitem.getString("Info"));
            else
                detail.setText("");

            // Both languages must be present, since one alone shows nothing. Example: FromLanguage
            // "en" and ToLanguage "de" show "en -> de".
            if (!messageitem.isNull("FromLanguage") && !messageitem.isNull("ToLanguage"))
                language.setText(messageitem.getString("FromLanguage") + " -> " + messageitem.getString("ToLanguage"));
            else
                language.setText("");

            if (!messageitem.isNull("Status"))
                status.setText(messageitem.getString("Status"));
            else
                status.setText("");

            // With DPTFailed present, Done true and DPTFailed not Y (any case) give green, Done
            // false and not Y give yellow, and Y gives red whatever Done is. Example: Done false
            // with "n" gives yellow; Done true with "y" gives red.
            if (!messageitem.isNull("DPTFailed")) {
                if (messageitem.getBoolean("Done") && !messageitem.getString("DPTFailed").equalsIgnoreCase("Y"))
                    statusImage.setBackgroundColor(context.getResources().getColor(R.color.green));
                else if (!messageitem.getBoolean("Done") && !messageitem.getString("DPTFailed").equalsIgnoreCase("Y"))
                    statusImage.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                else
                    statusImage.setBackgroundColor(context.getResources().getColor(R.color.red));
            }
            else {
                // Without DPTFailed there is no yellow. Done is read with getBoolean in both
                // branches, so a missing or non-boolean Done throws.
                if (messageitem.getBoolean("Done"))
                    statusImage.setBackgroundColor(context.getResources().getColor(R.color.green));
                else
                    statusImage.setBackgroundColor(context.getResources().getColor(R.color.red));
            }


        } catch (JSONException Ex) {
            // Any read failure sets all three value labels to the unknown-error text and turns the
            // square red, replacing anything set earlier in the try.
            Ex.printStackTrace();

            detail.setText(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.unknown_error)));
            language.setText(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.unknown_error)));
            status.setText(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.unknown_error)));
            statusImage.setBackgroundColor(context.getResources().getColor(R.color.red));
        }


        return row;
    }
}
