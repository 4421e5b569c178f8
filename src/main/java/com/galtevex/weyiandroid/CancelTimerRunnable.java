package com.galtevex.weyiandroid;

class CancelTimerRunnable implements Runnable {
    final TextChatDialogFragment owner;

    CancelTimerRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mainActivity.statusTimer != null) {
            owner.mainActivity.statusTimer.purge();
            owner.mainActivity.statusTimer.cancel();
            // Nulling the timer lets StartTimerRunnable start a fresh one later.
            owner.mainActivity.statusTimer = null;
        }
    }
}
