/*
 * Shows the reconnect dialog's provider status button on the UI thread; onResume must already have
 * found the button.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ReconnectShowProviderStatusRunnable implements Runnable {

    final ReconnectDialogFragment fragment;

    ReconnectShowProviderStatusRunnable(ReconnectDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.providerStatusButton.setVisibility(View.VISIBLE);
    }
}
