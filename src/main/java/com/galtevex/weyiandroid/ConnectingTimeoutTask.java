/*
 * One-shot task for Text mode: if a host is still attached, it reports "Text" and dismisses the
 * dialog; state loss is allowed because it runs off the UI thread's lifecycle.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class ConnectingTimeoutTask extends TimerTask {
    final ConnectingDialog owner;

    ConnectingTimeoutTask(ConnectingDialog dialog) {
        owner = dialog;
    }

    public void run() {
        if (owner.listener != null) {
            owner.listener.onModeSelected("Text");
            owner.dismissAllowingStateLoss();
        }
    }
}
