/*
 * Runnable that highlights the message list item at the ChatFragment's current scrollToIndex, read
 * at run time.
 */
package com.galtevex.weyiandroid;

class CallbackPositionRunnableThree implements Runnable {
	final ChatFragment owner;
	CallbackPositionRunnableThree(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.messageList.highlightItem(owner.scrollToIndex);
    }
}
