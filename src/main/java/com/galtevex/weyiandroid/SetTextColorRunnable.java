package com.galtevex.weyiandroid;

import android.graphics.Color;

class SetTextColorRunnable implements Runnable {
    final TextChatDialogFragment owner;
    final String text;
    final boolean isError;

    /**
     * isError selects error colouring; text is the text to show.
     */
    SetTextColorRunnable(TextChatDialogFragment owner, String text, boolean isError) {
        this.owner = owner;
        this.text = text;
        this.isError = isError;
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
