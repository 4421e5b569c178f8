/*
 * Puts the chat screen into its pending-request state. The from and to buttons are disabled, the
 * options menu is hidden, and text entry and the rating list are set GONE. The pending-request
 * layout is shown with its start button enabled and its finished button hidden and disabled.
 * ShowRecordingUiRunnable reverses the layout and button parts.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetRecordingUiRunnable implements Runnable {
    final TextChatDialogFragment owner;

    ResetRecordingUiRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fromButton.setEnabled(false);
        owner.toButton.setEnabled(false);
        owner.hideOptionsMenu();
        owner.enterTextLayout.setVisibility(View.GONE);
        owner.pendingRequestButton.setVisibility(View.VISIBLE);
        owner.pendingRequestFinishedButton.setVisibility(View.GONE);
        owner.pendingRequestButton.setEnabled(true);
        owner.pendingRequestFinishedButton.setEnabled(false);
        owner.ratingListView.setVisibility(View.GONE);
        owner.pendingRequestLayout.setVisibility(View.VISIBLE);
    }
}
