package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Ignores the clicked view and always opens the gallery with the owner's gallery button.
 */
class ToggleTextClickListener implements View.OnClickListener {
	
	final ChatFragment owner;
	ToggleTextClickListener(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public void onClick(View p) {
        owner.openGallery(owner.galleryButton);
    }
}
