/*
 * Same steps as HideProgressRunnable: hides the audio recording view with GONE and enables the
 * microphone button again.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetViewsRunnable implements Runnable {
    final TextChatDialogFragment owner;

    ResetViewsRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.audioRecordView.setVisibility(View.GONE);
        owner.microphoneButton.setEnabled(true);
    }
}
