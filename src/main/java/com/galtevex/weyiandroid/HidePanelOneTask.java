/*
 * Hides the internet-issue button, and hides the status panel as well only when neither the
 * provider-status nor the calling button is still showing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HidePanelOneTask implements Runnable {
    final TextChatFragment2 fragment;

    HidePanelOneTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        fragment.internetIssueButton.setVisibility(View.GONE);
        if (fragment.providerStatusButton.getVisibility() != View.VISIBLE && fragment.callingButton.getVisibility() != View.VISIBLE) {
            fragment.applicationStatusView.setVisibility(View.GONE);
        }
    }
}
