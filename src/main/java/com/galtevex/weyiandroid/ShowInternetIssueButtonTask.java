/*
 * Runnable that RequestDialogFragment posts to the UI thread to make its internet issue button
 * visible.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowInternetIssueButtonTask implements Runnable {
    final RequestDialogFragment owner;
    ShowInternetIssueButtonTask(RequestDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
