/*
 * Makes the completed-call dialog's internet issue button visible. showInternetIssueButton posts
 * it through runOnUiThread because views must change on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

//Shows the internet issue button
class InternetIssueRunnable implements Runnable {
	final CallFinishedDialogFragment completedCallFragment;
	InternetIssueRunnable(CallFinishedDialogFragment instance) {
		this.completedCallFragment = instance;
	}
	@Override
	public void run() {
		completedCallFragment.internetIssueButton.setVisibility(View.VISIBLE);
	}
}
