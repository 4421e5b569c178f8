/*
 * Shows the network-issue banner and its button; showNetworkIssue posts it to the UI thread when
 * the load listener reports an error message.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowNetworkIssueTask implements Runnable {
    final DptTextListFragment fragment;

    ShowNetworkIssueTask(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void run() {
        fragment.statusLayout.setVisibility(View.VISIBLE);
        fragment.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
