/*
 * Handles double taps on a user bubble. The adapter's selectedText, which UserBubbleTouchListener
 * has set to the item's title, goes to chatListener, fileListener and callbackListener when each
 * is non-null. Unlike the provider version, it does not call doubleTapListener. Each callback
 * returns false.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;

class UserBubbleDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	final ChatAdapter owner;
	UserBubbleDoubleTapListener(ChatAdapter owner) {
		this.owner = owner;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(this.owner.chatListener != null)
			this.owner.chatListener.showTextDialog(this.owner.selectedText);
		if(this.owner.fileListener != null)
			this.owner.fileListener.showTextDialog(this.owner.selectedText);
		if(this.owner.callbackListener != null)
			this.owner.callbackListener.showTextDialog(this.owner.selectedText);
		
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		
		return false;
	}
}
