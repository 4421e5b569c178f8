/*
 * Feeds touches on a provider bubble to its gesture detector after putting that bubble's
 * description into the adapter's shared selectedText, so gestures act on the text touched.
 */
package com.galtevex.weyiandroid.adapters;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.model.MessageItem;

class ProviderBubbleTouchListener implements View.OnTouchListener {
	final ChatAdapter owner;
	final MessageItem item;
	final GestureDetectorCompat detector;
	ProviderBubbleTouchListener(ChatAdapter owner, final MessageItem item, final GestureDetectorCompat detector) {
		this.owner = owner;
		this.item = item;
		this.detector = detector;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.selectedText = item.description;
		// An empty description skips the detector, so empty bubbles get no copy or dialog. A null
		// description throws NullPointerException.
		if(!owner.selectedText.equalsIgnoreCase("")){
			detector.onTouchEvent(event); 
		}
		
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	
	
}
