/*
 * On click, flashes the fragment's GC button and sets modeSelected to record that a mode was
 * picked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class PickPanelPClickListener implements View.OnClickListener {
    final TextChatFragment2 fragment;

    PickPanelPClickListener(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.flashButton(fragment.gcButton);
        fragment.modeSelected = true;
    }
}
