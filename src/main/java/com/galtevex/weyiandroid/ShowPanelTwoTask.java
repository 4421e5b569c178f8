/*
 * Makes the status panel visible if it is not already, then shows the provider-status button in
 * it; HidePanelTwoTask reverses this.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowPanelTwoTask implements Runnable {
    final TextChatFragment2 fragment;

    ShowPanelTwoTask(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        if (fragment.applicationStatusView.getVisibility() != View.VISIBLE) {
            fragment.applicationStatusView.setVisibility(View.VISIBLE);
        }
        fragment.providerStatusButton.setVisibility(View.VISIBLE);
    }
}
