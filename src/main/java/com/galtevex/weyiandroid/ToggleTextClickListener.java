package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Ignores the clicked view and always toggles the owner's textToggleView.
 */
class ToggleTextClickListener implements View.OnClickListener {
	
	final ChatFragment owner;
	ToggleTextClickListener(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void onClick(View p) {
        owner.toggleText(owner.textToggleView);
    }
}
