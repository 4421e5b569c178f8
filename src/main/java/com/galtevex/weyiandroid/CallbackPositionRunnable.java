/*
 * Runnable that highlights the message list item at the owning ChatFragment's scrollToIndex, read
 * when it runs.
 */
package com.galtevex.weyiandroid;

class CallbackPositionRunnable implements Runnable {
	final ChatFragment owner;
	CallbackPositionRunnable(ChatFragment chatFragment) {
		owner= chatFragment;
	}
    @Override
    public void run() {
    	this.owner.messageList.highlightItem(this.owner.scrollToIndex);
    }
}
