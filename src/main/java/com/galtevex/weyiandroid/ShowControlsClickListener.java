/*
 * On click, shows the mode panel with both the GC and DT buttons visible and enabled so a mode can
 * be picked, undoing any earlier hiding or disabling of them.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowControlsClickListener implements View.OnClickListener {
    final TextChatFragment2 fragment;

    ShowControlsClickListener(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        fragment.modeView.setVisibility(View.VISIBLE);
        fragment.gcButton.setVisibility(View.VISIBLE);
        fragment.dtButton.setVisibility(View.VISIBLE);
        fragment.gcButton.setEnabled(true);
        fragment.dtButton.setEnabled(true);

    }
}
