/*
 * Hides the provider-status button, and hides the status panel as well only when neither the
 * internet-issue nor the calling button is still showing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HidePanelTwoTask implements Runnable {
    final TextChatFragment2 fragment;

    HidePanelTwoTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        fragment.providerStatusButton.setVisibility(View.GONE);
        if (fragment.internetIssueButton.getVisibility() != View.VISIBLE && fragment.callingButton.getVisibility() != View.VISIBLE) {
            fragment.applicationStatusView.setVisibility(View.GONE);
        }
    }
}
