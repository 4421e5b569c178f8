/*
 * Reports the end of the UI element files task. On completion it sends a local uiElementUpdate
 * broadcast with no extras. Progress values are ignored, and a task error is only written to the
 * file log, so on failure the broadcast's receivers hear nothing.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.listeners.TaskListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Result receiver for UI element files task
 */
class UIElementFilesListener implements TaskListener {

    final AccountManager owner;

    UIElementFilesListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        Intent ready = new Intent("com.galtevex.weyiandroid.customer.uiElementUpdate");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(ready);
    }

    @Override
    public void onProgress(int progress) {}

    @Override
    public void onError(String message) {
        FileLogger.getInstance().log("updateUIElementFiles failed: " + message, 'e', "Acme-AcmeLogin......", true);
    }
}
