/*
 * Starts the main activity's call timer only while callTimer is null; CancelTimerRunnable sets it
 * back to null.
 */
package com.galtevex.weyiandroid;

class StartTimerRunnable implements Runnable {
    final TextChatDialogFragment owner;

    StartTimerRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mainActivity.callTimer == null) {
            owner.mainActivity.startCallTimer();
        }
    }
}
