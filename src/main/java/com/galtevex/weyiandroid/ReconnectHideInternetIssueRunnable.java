/*
 * Hides the reconnect dialog's internet issue button; the fragment posts this runnable to the UI
 * thread, where views are changed.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ReconnectHideInternetIssueRunnable implements Runnable {

    final ReconnectDialogFragment fragment;

    ReconnectHideInternetIssueRunnable(ReconnectDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.internetIssueButton.setVisibility(View.GONE);
    }
}
