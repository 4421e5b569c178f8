/*
 * Hides the network-issue banner and its button on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideNetworkIssueTask implements Runnable {
    final DptTextListFragment fragment;

    HideNetworkIssueTask(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void run() {
        // Acts only when the banner is not already GONE, so repeated hide calls change nothing.
        if(fragment.statusLayout.getVisibility() == View.VISIBLE ||
                fragment.statusLayout.getVisibility() == View.INVISIBLE) {
            fragment.internetIssueButton.setVisibility(View.GONE);
            fragment.statusLayout.setVisibility(View.GONE);
        }
    }
}
