/*
 * Runnable that highlights the message list row at the owning ChatFragment's scrollToIndex, read
 * when run.
 */
package com.galtevex.weyiandroid;

class CallbackPositionRunnableTwo implements Runnable {
	final ChatFragment owner;
	CallbackPositionRunnableTwo(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.messageList.highlightItem(owner.scrollToIndex);
    }
}
