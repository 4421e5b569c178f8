package com.galtevex.weyiandroid;

/**
 * Selects language number index on confirm, but only if language data exists. Cancel is ignored.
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
		if(host.chatFragment.languageData != null) {
			host.chatFragment.languageData.selectLanguage(index);
		}
	}
	@Override
	public void onCancel() {
	}
}
