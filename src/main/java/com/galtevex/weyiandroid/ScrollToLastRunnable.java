/*
 * Runnable that selects the last row of the chat list and logs that index under the WEYIScroll
 * tag.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

class ScrollToLastRunnable implements Runnable {
	final ChatFragment owner;
	ScrollToLastRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	// With five items the index is 4; with an empty adapter the index passed is -1.
    	owner.messageList.setSelection(this.owner.chatAdapter.getCount() - 1);
        Log.i("WEYIScroll",String.valueOf(this.owner.chatAdapter.getCount()-1));
    }
}
