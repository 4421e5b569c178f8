/*
 * Runnable that RequestDialogFragment posts to the UI thread to show its status button.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowStatusButtonTask implements Runnable {
    final RequestDialogFragment owner;
    ShowStatusButtonTask(RequestDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.statusButton.setVisibility(View.VISIBLE);
    }
}
