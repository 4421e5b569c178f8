/*
 * When the re-login dialog from PrerequestCallback.onReauthenticate is cancelled, starts a new
 * MainHomeActivity and finishes the current one; confirm does nothing.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

class MainRedirectCallback implements ConfirmCallback{
	final PrerequestCallback parent;
	MainRedirectCallback(PrerequestCallback parent){
		this.parent = parent;
	}
	@Override
	public void onConfirm() {
	
	}

	@Override
	public void onCancel() {
		Intent intent = new Intent(parent.activity,MainHomeActivity.class);
		parent.activity.startActivity(intent);
		parent.activity.finish();
	}
}
