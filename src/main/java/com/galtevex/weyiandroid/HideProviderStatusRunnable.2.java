package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Needs the view to exist; providerStatusButton is null before onCreateView.
 */
class HideProviderStatusRunnable implements Runnable {
    final ConnectingDialog owner;

    HideProviderStatusRunnable(ConnectingDialog dialog) {
        owner = dialog;
    }

    public void run() {
        owner.providerStatusButton.setVisibility(View.GONE);
    }
}
