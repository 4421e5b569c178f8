package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Ignores the clicked view and always passes the owner's camera button to openCamera.
 */
class DelegatingClickListener implements View.OnClickListener {
	
	final ChatFragment owner;
	DelegatingClickListener(ChatFragment chatFragment){
		owner = chatFragment;
	}
	
    @Override
    public void onClick(View p) {
        owner.openCamera(owner.cameraButton);
    }
}
