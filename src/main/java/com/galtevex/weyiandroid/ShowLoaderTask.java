/*
 * Shows the fragment's loading dialog under the tag RunningmanLoader, creating it on first use; if
 * the dialog is already added, whether visible or not, nothing happens.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.widgets.LoadingDialog;

class ShowLoaderTask implements Runnable{
	final ChatFragment fragment;
	ShowLoaderTask(ChatFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		if (fragment.loadingDialog == null) {
			fragment.loadingDialog = new LoadingDialog();
		}
		if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded()
				&& fragment.loadingDialog.isVisible()) {
			// do nothing
		} else if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded()) {
		} else {
			// The fragment must be attached here, because getActivity() is dereferenced for the
			// fragment manager.
			fragment.loadingDialog.show(fragment.getActivity().getSupportFragmentManager(),
					"RunningmanLoader");
		}
	}
}
