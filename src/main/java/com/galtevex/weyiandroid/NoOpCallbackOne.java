/*
 * ConfirmCallback that does nothing on confirm or cancel and keeps a reference to its
 * MediaDownloadListener.
 */
package com.galtevex.weyiandroid;

class NoOpCallbackOne implements ConfirmCallback {
	final MediaDownloadListener host;
	NoOpCallbackOne(MediaDownloadListener in){
		host = in;

	}
	@Override
	public void onConfirm() {
	}
	@Override
	public void onCancel() {
	}
}
