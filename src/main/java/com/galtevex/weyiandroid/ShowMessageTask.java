/*
 * Puts a message on the fragment's loading dialog and shows the dialog if it is not added. It then
 * queues message 4864 on loaderHandler for 2000 ms later, so LoaderHandler dismisses the loader
 * about two seconds after. Every branch sets the text and queues the dismissal; the branches
 * differ only in whether show is called.
 */
package com.galtevex.weyiandroid;

import android.os.Message;

import com.galtevex.weyiandroid.widgets.LoadingDialog;

class ShowMessageTask implements Runnable{
	final ChatFragment fragment;
	final String message;
	ShowMessageTask(ChatFragment fragment, String message){
		this.fragment = fragment;
		this.message = message;
	}
	@Override
	public void run() {
		if (fragment.loadingDialog == null) {
			fragment.loadingDialog = new LoadingDialog();
		}
		if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded()
				&& fragment.loadingDialog.isVisible()) {
			fragment.loadingDialog.messageText.setText(message);
			// Each call queues its own delayed message, so several calls within two seconds lead
			// to several dismiss runs.
			fragment.loaderHandler.sendMessageDelayed(
					Message.obtain(fragment.loaderHandler, 4864),
					2000L);
		} else if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded()) {
			fragment.loadingDialog.messageText.setText(message);
			fragment.loaderHandler.sendMessageDelayed(
					Message.obtain(fragment.loaderHandler, 4864),
					2000L);
		} else {
			// The text is set before show, so messageText must already exist on a dialog that has
			// not been shown yet.
			fragment.loadingDialog.messageText.setText(message);
			fragment.loadingDialog.show(fragment.getActivity().getSupportFragmentManager(),
					"RunningmanLoader");
			fragment.loaderHandler.sendMessageDelayed(
					Message.obtain(fragment.loaderHandler, 4864),
					2000L);
		}
	}

}
