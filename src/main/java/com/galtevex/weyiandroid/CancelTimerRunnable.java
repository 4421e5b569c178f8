/*
 * Stops the main activity's callTimer if one exists, then sets the field to null so
 * StartTimerRunnable will start a new one.
 */
package com.galtevex.weyiandroid;

class CancelTimerRunnable implements Runnable {
    final TextChatDialogFragment owner;

    CancelTimerRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mainActivity.callTimer != null) {
            owner.mainActivity.callTimer.purge();
            owner.mainActivity.callTimer.cancel();
            owner.mainActivity.callTimer = null;
        }
    }
}
