/*
 * On click, flashes the fragment's DT button and sets modeSelected to record that a mode was
 * picked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class PickPanelQClickListener implements View.OnClickListener {
    final TextChatFragment2 fragment;

    PickPanelQClickListener(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.flashButton(fragment.dtButton);
        fragment.modeSelected = true;
    }
}
