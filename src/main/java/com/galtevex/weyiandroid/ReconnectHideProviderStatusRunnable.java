/*
 * Hides the reconnect dialog's provider status button; the fragment posts this runnable to the UI
 * thread, where views are changed.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ReconnectHideProviderStatusRunnable implements Runnable {

    final ReconnectDialogFragment fragment;

    ReconnectHideProviderStatusRunnable(ReconnectDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.providerStatusButton.setVisibility(View.GONE);
    }
}
