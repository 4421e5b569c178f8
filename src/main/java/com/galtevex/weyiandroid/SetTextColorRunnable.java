package com.galtevex.weyiandroid;

import android.graphics.Color;

class SetTextColorRunnable implements Runnable {
    final TextChatDialogFragment owner;
    final String text;
    final boolean isError;

    /**
     * z selects error colouring; str is the text to show.
     */
    SetTextColorRunnable(TextChatDialogFragment owner, String str, boolean z) {
        this.owner = owner;
        this.text = str;
        this.isError = z;
    }

    @Override
    public void run() {
        owner.audioRecordText.setText(this.text);
        // Red for errors, black otherwise
        if (this.isError) {
            owner.audioRecordText.setTextColor(Color.RED);
        } else {
            owner.audioRecordText.setTextColor(Color.BLACK);
        }
    }
}
