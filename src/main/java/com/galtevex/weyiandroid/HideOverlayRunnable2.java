package com.galtevex.weyiandroid;

import android.view.View;

class HideOverlayRunnable2 implements Runnable {
    final TextChatDialogFragment owner;

    HideOverlayRunnable2(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Acts only on VISIBLE (0) or INVISIBLE (4), so an overlay that is already GONE is left
        // alone.
        if (owner.applicationStatusView.getVisibility() == 0 || owner.applicationStatusView.getVisibility() == 4) {
            owner.internetIssueButton.setVisibility(View.GONE);
            owner.applicationStatusView.setVisibility(View.GONE);
        }
    }
}
