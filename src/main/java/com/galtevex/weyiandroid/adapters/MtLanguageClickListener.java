/*
 * Handles a tap on one MtLanguageAdapter row by reading the row's integer LanguageId and passing
 * it to the adapter's ChatSession, then closing the visible dialog and, only when multiSelect is
 * set, calling onRequestCancelled on the visible TextChatDialogFragment.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class MtLanguageClickListener implements View.OnClickListener {
    final MtLanguageAdapter adapter;
    final int position;

    /* package */ MtLanguageClickListener(MtLanguageAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {

            JSONObject messageItem = adapter.getItemAt(position);

            // getInt throws when LanguageId is missing or cannot be read as a number; the catch
            // then skips the language call, the dismissal and onRequestCancelled.
            if (adapter.multiSelect)
                adapter.listener.postFromLanguage(messageItem.getInt("LanguageId"));
            else
                adapter.listener.setToLanguage(messageItem.getInt("LanguageId"));
            if (adapter.dialogFragment != null  && adapter.dialogFragment.isVisible()) {
                adapter.dialogFragment.dismissAllowingStateLoss();

            }

            // The "process" dialog appears only after a source pick on a visible chat dialog.
            if (adapter.refresher != null && adapter.refresher.isVisible() && adapter.multiSelect) {

                adapter.refresher.onRequestCancelled();
            }
        } catch (JSONException Ex) {
            Ex.printStackTrace();
        }

    }
}
