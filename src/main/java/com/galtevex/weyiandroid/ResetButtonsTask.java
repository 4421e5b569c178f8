/*
 * Hides the status panel unless the provider-status or internet-issue button still shows, and
 * returns the enter button to full opacity without changing whether it is enabled.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetButtonsTask implements Runnable {
    final TextChatFragment2 fragment;

    ResetButtonsTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        if (fragment.providerStatusButton.getVisibility() != View.VISIBLE && fragment.internetIssueButton.getVisibility() != View.VISIBLE) {
            fragment.applicationStatusView.setVisibility(View.GONE);
        }
        if (fragment.enterButtonView != null) {
            fragment.enterButtonView.setAlpha(1.0f);
        }
    }
}
