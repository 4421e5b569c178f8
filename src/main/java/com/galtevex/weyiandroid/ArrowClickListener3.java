/*
 * Click listener that passes the clicked view on to the owning ChatFragment's onArrowClick.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ArrowClickListener3 implements View.OnClickListener {
	final ChatFragment owner;
	ArrowClickListener3(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void onClick(View v) {
    	this.owner.onArrowClick(v);
    }
}
