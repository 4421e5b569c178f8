/*
 * Touch listener for the text view that tells a quick tap from a scroll. On press it records the
 * time, turns on scrolling and stops parents from intercepting; on release it closes the fragment
 * if less than 100 ms have passed, so a release after 80 ms closes it and one after 150 ms does
 * not.
 */
package com.galtevex.weyiandroid;

import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.logging.FileLogger;

class TextTouchListener implements View.OnTouchListener{
	final TextFragment fragment;
	long touchDownTime;

	TextTouchListener(TextFragment outer) {
		this.fragment = outer;
		touchDownTime = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			FileLogger.getInstance().log("ACTION_DOWN: intercept true", 'w', "Weyi-TextFragmentVie",
					false);
			touchDownTime = System.currentTimeMillis();
			fragment.textView.setMovementMethod(new ScrollingMovementMethod());
			// Stops an enclosing scroll container from taking over the drag, so the text itself
			// scrolls.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			long duration = System.currentTimeMillis() - touchDownTime;
			FileLogger.getInstance().log("ACTION_DOWN: Call onitemclick" + duration, 'w', "Weyi-TextFragmentVie",
					false);
			if (duration < 100) {
				fragment.dismissAllowingStateLoss();
			}
			break;
		}
		// Returning true consumes every event, including moves.
		return true;
	}

}
