/*
 * Tells the owning fragment's chatAdapter that its data changed, so the list bound to it redraws.
 */
package com.galtevex.weyiandroid;

class AdapterNotifyRunnable implements Runnable {
    final TextChatDialogFragment owner;

    AdapterNotifyRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.chatAdapter.notifyDataSetChanged();
    }
}
