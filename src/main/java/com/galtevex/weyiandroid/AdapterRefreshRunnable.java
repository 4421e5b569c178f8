/*
 * Runnable that calls notifyDataSetChanged on the owning ChatFragment's chatAdapter, so the
 * message list redraws from its current data.
 */
package com.galtevex.weyiandroid;

class AdapterRefreshRunnable implements Runnable {
	final ChatFragment owner;
	AdapterRefreshRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void run() {
    	this.owner.chatAdapter.notifyDataSetChanged();
    }
}
