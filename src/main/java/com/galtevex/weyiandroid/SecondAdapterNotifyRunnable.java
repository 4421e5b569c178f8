/*
 * Tells the owner's messageAdapter, not the chatAdapter that AdapterNotifyRunnable uses, that its
 * data changed.
 */
package com.galtevex.weyiandroid;

class SecondAdapterNotifyRunnable implements Runnable {
    final TextChatDialogFragment owner;

    SecondAdapterNotifyRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.messageAdapter.notifyDataSetChanged();
    }
}
