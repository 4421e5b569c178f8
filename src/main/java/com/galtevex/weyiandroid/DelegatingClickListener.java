package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Ignores the clicked view and always passes the owner's targetView to handleClick.
 */
class DelegatingClickListener implements View.OnClickListener {
	
	final ChatFragment owner;
	DelegatingClickListener(ChatFragment chatFragment){
		owner = chatFragment;
	}
	
    @Override
    public void onClick(View p) {
        owner.handleClick(owner.targetView);
    }
}
