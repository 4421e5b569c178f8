/*
 * Dismisses the fragment's loading dialog only when it exists, is added and visible, so a late or
 * repeated run does nothing.
 */
package com.galtevex.weyiandroid;

class DismissLoaderTask implements Runnable{
	final ChatFragment fragment;
	DismissLoaderTask(ChatFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		if (fragment.loadingDialog != null && fragment.loadingDialog.isVisible() && fragment.loadingDialog.isAdded()) {
			fragment.loadingDialog.dismissAllowingStateLoss();
		}
	}
}
