/*
 * Makes the status panel visible if it is not already, then shows the internet-issue button in it;
 * HidePanelOneTask reverses this.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowPanelOneTask implements Runnable {
    final TextChatFragment2 fragment;

    ShowPanelOneTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        if (fragment.applicationStatusView.getVisibility() != View.VISIBLE) {
            fragment.applicationStatusView.setVisibility(View.VISIBLE);
        }
        fragment.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
