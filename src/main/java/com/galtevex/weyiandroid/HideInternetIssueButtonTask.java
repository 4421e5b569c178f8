/*
 * Runnable that RequestDialogFragment posts to the UI thread to set its internet issue button to
 * GONE.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideInternetIssueButtonTask implements Runnable {
    final RequestDialogFragment owner;
    HideInternetIssueButtonTask(RequestDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.internetIssueButton.setVisibility(View.GONE);
    }
}
