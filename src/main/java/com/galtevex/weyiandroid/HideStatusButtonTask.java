/*
 * Runnable that RequestDialogFragment posts to the UI thread to hide its status button.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideStatusButtonTask implements Runnable {
    final RequestDialogFragment owner;
    HideStatusButtonTask(RequestDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.statusButton.setVisibility(View.GONE);
    }
}
