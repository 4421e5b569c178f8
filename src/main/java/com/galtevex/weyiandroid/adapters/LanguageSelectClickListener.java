/*
 * Handles a tap on one LanguageSelectAdapter row: it passes that row's JSONObject to the adapter's
 * listener, then dismisses the dialog and reloads the fragment's messages when each is non-null
 * and visible.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

import org.json.JSONObject;

class LanguageSelectClickListener implements View.OnClickListener {
    final LanguageSelectAdapter adapter;
    final int position;

    /* package */ LanguageSelectClickListener(LanguageSelectAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        JSONObject messageItem = adapter.getItemAt(position);

        // multiSelect true sets the item as the from-language; false sets it as the to-language.
        if (adapter.multiSelect)
            adapter.listener.setFromLanguage(messageItem);
        else
            adapter.listener.setToLanguage(messageItem);

        if (adapter.dialogFragment != null && adapter.dialogFragment.isVisible())
            adapter.dialogFragment.dismissAllowingStateLoss();

        if (adapter.fragment != null && adapter.fragment.isVisible()) {
            adapter.fragment.loadMessages();
        }

    }
}
