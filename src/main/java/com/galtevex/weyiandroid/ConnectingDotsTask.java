/*
 * Timer task that posts a dots update to the UI thread on each tick, but only while the dialog has
 * an activity, is added and is not detached.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class ConnectingDotsTask extends TimerTask {
    final ConnectingDialog owner;

    ConnectingDotsTask(ConnectingDialog dialog) {
        owner = dialog;
    }

    public void run() {
        if (owner.getActivity() != null) {
            if (owner.isAdded() && !owner.isDetached()) {
                owner.getActivity().runOnUiThread(new ConnectingDotsUpdater(this));
            }
        }
    }
}
