package com.galtevex.weyiandroid;

/**
 * Shows the text in red (-65536), the same colour SetTextColorRunnable uses for errors.
 */
class ShowErrorTextRunnable implements Runnable {
    final TextChatDialogFragment owner;
    final String text;

    ShowErrorTextRunnable(TextChatDialogFragment owner, String str) {
        this.owner = owner;
        this.text = str;
    }

    @Override
    public void run() {
        owner.audioRecordText.setText(this.text);
        owner.audioRecordText.setTextColor(-65536);
    }
}
