/*
 * Shows the dialog's internet-issue button; posted to the UI thread by showInternetIssue.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowInternetIssueRunnable implements Runnable {
    final ConnectingDialog owner;

    ShowInternetIssueRunnable(ConnectingDialog dialog) {
        owner = dialog;
    }

    public void run() {
        owner.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
