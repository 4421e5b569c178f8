package com.galtevex.weyiandroid;

//Timeout task for fragment if no button was clicked in time
class TimeoutRunnable implements Runnable {
	final CallFinishedDialogFragment fragment;
	TimeoutRunnable(CallFinishedDialogFragment instance) {
		this.fragment = instance;
	}
	@Override
	public void run() {
		// listener is null after onDetach, so a timeout that fires late does nothing.
		if (fragment.listener != null) {
			fragment.listener.onDismiss();
			fragment.dismissAllowingStateLoss();
		}
	}
}
