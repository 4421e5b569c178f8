package com.galtevex.weyiandroid;

/**
 * Redoes block number index on confirm, but only if a session exists. Cancel is ignored.
 */
class IndexedCallback implements ConfirmCallback {
	
	final MediaDownloadListener host;
	final int index;
	IndexedCallback(MediaDownloadListener in, int idx){
			host = in;
			index=idx;
	}
	@Override
	public void onConfirm() {
		if(host.chatFragment.sessionManager != null) {
			host.chatFragment.sessionManager.redoBlockAsync(index);
		}
	}
	@Override
	public void onCancel() {
	}
}
