package com.galtevex.weyiandroid;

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
            // -65536 is opaque red (0xFFFF0000).
            owner.audioRecordText.setTextColor(-65536);
        } else {
            // -16777216 is opaque black (0xFF000000).
            owner.audioRecordText.setTextColor(-16777216);
        }
    }
}
