/*
 * Shows JSONObject language entries as rows with a name and three capability icons, and turns a
 * tap into a language choice on an MtManager. Entries are kept both in a local list, which
 * getCount, getItem and getView read, and in the ArrayAdapter's own list. Each bound row gets a
 * SourceLanguageClickListener holding this adapter and the row's index, and it reads the
 * multiSelect, listener, dialogFragment and fragment fields directly.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.SelectTranslationLanguageDialog;
import com.galtevex.weyiandroid.TextChatFragment;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.MtManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceLanguageAdapter extends ArrayAdapter {
    private Context context;
    private List items = new ArrayList();
    MtManager listener;
    /**
     * Set at construction; the click listener passes the tapped item to setFromLanguage when true
     * and to setToLanguage otherwise.
     */
    boolean multiSelect;
    /**
     * May be null; the click listener dismisses it only when it is non-null and visible.
     */
    SelectTranslationLanguageDialog dialogFragment;
    TextChatFragment fragment;

    public SourceLanguageAdapter(Context context, int textViewResourceId, boolean MultiSelect, MtManager listener, SelectTranslationLanguageDialog dialogFragment, TextChatFragment fragment){
        // The resource id is handed to ArrayAdapter only; rows come from mtlanguage_bubble in
        // getView.
        super(context, textViewResourceId);
        this.listener = listener;
        this.context = context;
        this.multiSelect = MultiSelect;
        this.dialogFragment = dialogFragment;
        this.fragment = fragment;

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * False for every position, so the list does not treat rows as clickable items; the per-row
     * listener handles taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void add(Object object) {
        // Casting means any non-JSONObject argument throws ClassCastException.
        JSONObject MessageItem = (JSONObject)object;
        addItem(MessageItem);
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    /**
     * Appends to the local list and the ArrayAdapter's list together so the two stay aligned by
     * index.
     */
    public void addItem(JSONObject MessageItem){
        items.add(MessageItem);
        super.add(MessageItem);
    }

    public int getCount(){
        return items.size();
    }

    public JSONObject getItemAt(int index){
        return (JSONObject)this.items.get(index);
    }

    public View getView(final int index, View row, ViewGroup parent){
        if (row == null){
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.mtlanguage_bubble, parent, false);

        }

        TextView languagename = (TextView)row.findViewById(R.id.language_name_label);

        ImageView asrview = (ImageView) row.findViewById(R.id.asr_imageview);
        ImageView irview = (ImageView) row.findViewById(R.id.ir_imageview);
        ImageView ttsview = (ImageView) row.findViewById(R.id.tts_imageview);




        JSONObject messageItem = getItemAt(index);

        // An item without LanguageName gets an empty label and no icons, but still gets a click
        // listener.
        if (!messageItem.isNull("LanguageName")) {
            try {


                languagename.setText(messageItem.getString("LanguageName"));
                boolean asr;
                boolean ir;
                boolean tts;

                // isNull is true for an absent key or a JSON null, leaving that icon hidden; an
                // unreadable value throws and the catch takes over.
                if (!messageItem.isNull("ASR"))
                    asr = messageItem.getBoolean("ASR");
                else
                    asr = false;
                if (!messageItem.isNull("IR"))
                    ir = messageItem.getBoolean("IR");
                else
                    ir = false;
                if (!messageItem.isNull("TTS"))
                    tts = messageItem.getBoolean("TTS");
                else
                    tts = false;

                if(asr)
                    asrview.setVisibility(View.VISIBLE);
                else
                    asrview.setVisibility(View.GONE);
                if (ir)
                    irview.setVisibility(View.VISIBLE);
                else
                    irview.setVisibility(View.GONE);
                if (tts)
                    ttsview.setVisibility(View.VISIBLE);
                else
                    ttsview.setVisibility(View.GONE);



            } catch (JSONException Ex) {
                // When a read fails, the label may already show the new name while the icons keep
                // the recycled row's state.
                Ex.printStackTrace();
            }
        } else {
            languagename.setText("");
            asrview.setVisibility(View.GONE);
            irview.setVisibility(View.GONE);
            ttsview.setVisibility(View.GONE);
        }
        // The row is kept enabled because a disabled view does not fire its click listener.
        row.setEnabled(true);

        // The listener is replaced on every bind, so a reused row points at the index it now
        // displays.
        row.setOnClickListener(new SourceLanguageClickListener(this, index));

        return row;
    }
}
