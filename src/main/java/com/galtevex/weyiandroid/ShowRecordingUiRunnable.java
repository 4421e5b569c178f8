/*
 * Leaves the pending-request state that ResetRecordingUiRunnable sets up: hides that layout,
 * enables the from and to buttons, and shows the text entry layout.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowRecordingUiRunnable implements Runnable {
    final TextChatDialogFragment owner;

    ShowRecordingUiRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pendingRequestLayout.setVisibility(View.GONE);
        owner.fromButton.setEnabled(true);
        owner.toButton.setEnabled(true);
        owner.enterTextLayout.setVisibility(View.VISIBLE);
    }
}
