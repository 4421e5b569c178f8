package com.galtevex.weyiandroid;

import android.view.View;

class HideOverlayRunnable2 implements Runnable {
    final TextChatDialogFragment owner;

    HideOverlayRunnable2(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Acts only on VISIBLE or INVISIBLE, so an overlay that is already GONE is left
        // alone.
        if (owner.applicationStatusView.getVisibility() == View.VISIBLE || owner.applicationStatusView.getVisibility() == View.INVISIBLE) {
            owner.internetIssueButton.setVisibility(View.GONE);
            owner.applicationStatusView.setVisibility(View.GONE);
        }
    }
}
