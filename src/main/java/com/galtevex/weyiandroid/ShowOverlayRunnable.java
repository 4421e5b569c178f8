/*
 * Shows the application status overlay and its internet issue button; HideOverlayRunnable2 sets
 * both back to GONE.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowOverlayRunnable implements Runnable {
    final TextChatDialogFragment owner;

    ShowOverlayRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A view that is already visible is not set again.
        if (owner.applicationStatusView.getVisibility() != View.VISIBLE) {
            owner.applicationStatusView.setVisibility(View.VISIBLE);
        }
        // The button is set VISIBLE on every run, even when the overlay already was visible.
        owner.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
