package com.galtevex.weyiandroid;

import android.graphics.Color;

/**
 * Shows the text in red (Color.RED), the same colour SetTextColorRunnable uses for errors.
 */
class ShowErrorTextRunnable implements Runnable {
    final TextChatDialogFragment owner;
    final String text;

    ShowErrorTextRunnable(TextChatDialogFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.audioRecordText.setText(this.text);
        owner.audioRecordText.setTextColor(Color.RED);
    }
}
