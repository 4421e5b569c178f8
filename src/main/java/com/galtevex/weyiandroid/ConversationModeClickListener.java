/*
 * Forwards a click to the fragment's conversation-mode handler, but only while the fragment is
 * both added and visible; otherwise the click is dropped.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ConversationModeClickListener implements View.OnClickListener {

    final ChatFragment fragment;

    ConversationModeClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.isVisible() || !fragment.isAdded()) return;

        fragment.onConversationModeClick();
    }
}
