package com.galtevex.weyiandroid;

import android.view.MotionEvent;
import android.view.View;

//Touch listener for entire screen
class TutorialTouchListener implements View.OnTouchListener {
	final TutorialDialogFragment fragment;
	TutorialTouchListener(TutorialDialogFragment instance) {
		this.fragment = instance;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnValue = false;
		// Only ACTION_DOWN is consumed, so the first touch closes the tutorial; other actions
		// return false.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//Close Dialog Fragment, with pop off back stack
				fragment.getActivity().getFragmentManager().popBackStack();
				fragment.dismissAllowingStateLoss();
				returnValue = true;
				break;
		}
		return returnValue;
	}
}
