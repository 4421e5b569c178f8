/*
 * Handles a tap on one SourceLanguageAdapter row: the row's JSONObject goes to the adapter's
 * MtManager as the from-language when multiSelect is true and as the to-language otherwise, and
 * the dialog is then dismissed if it is non-null and visible.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

import org.json.JSONObject;

class SourceLanguageClickListener implements View.OnClickListener {
    final SourceLanguageAdapter adapter;
    final int position;

    /* package */ SourceLanguageClickListener(SourceLanguageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        JSONObject messageItem = adapter.getItemAt(position);

        if (adapter.multiSelect)
            adapter.listener.setFromLanguage(messageItem);
        else
            adapter.listener.setToLanguage(messageItem);

        if (adapter.dialogFragment != null && adapter.dialogFragment.isVisible())
            adapter.dialogFragment.dismissAllowingStateLoss();

        if (adapter.fragment != null && adapter.fragment.isVisible()) {
        }

    }
}
