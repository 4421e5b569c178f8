package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.widgets.LoaderDialog;

/**
 * Creates the shared loader on first use and shows it at most once, under the tag
 * "RunningmanLoader".
 */
class ShowLoaderTask implements Runnable{
	final ChatFragment fragment;
	ShowLoaderTask(ChatFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		if (fragment.loaderDialog == null) {
			fragment.loaderDialog = new LoaderDialog();
		}
		// A loader that is already added but not yet visible also skips show, so it is never added
		// twice.
		if (fragment.loaderDialog != null && fragment.loaderDialog.isAdded()
				&& fragment.loaderDialog.isVisible()) {
			// do nothing
		} else if (fragment.loaderDialog != null && fragment.loaderDialog.isAdded()) {
		} else {
			fragment.loaderDialog.show(fragment.getActivity().getSupportFragmentManager(),
					"RunningmanLoader");
		}
	}
}
