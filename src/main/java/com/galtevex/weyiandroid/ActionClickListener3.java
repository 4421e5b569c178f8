/*
 * Click listener that ignores the clicked view and calls sendTextMessage on the owning
 * ChatFragment for every click.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ActionClickListener3 implements  View.OnClickListener{
	final ChatFragment owner;
	ActionClickListener3(ChatFragment chatFragment) {
		owner = chatFragment;
	}
    @Override
    public void onClick(View v) {
    	this.owner.sendTextMessage();
    }
}
