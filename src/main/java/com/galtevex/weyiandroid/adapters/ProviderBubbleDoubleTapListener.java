/*
 * Handles double taps on a provider bubble. The adapter's selectedText, which
 * ProviderBubbleTouchListener has just set to the item's description, goes to every non-null
 * listener on the adapter, including doubleTapListener. Each callback returns false, so no event
 * is reported as consumed.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ProviderBubbleDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	final ChatAdapter owner;
	ProviderBubbleDoubleTapListener(ChatAdapter owner) {
		this.owner = owner;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(this.owner.chatListener != null){
			this.owner.chatListener.showTextDialog(this.owner.selectedText);
		} 
		if(this.owner.fileListener != null){
			this.owner.fileListener.showTextDialog(this.owner.selectedText);
		} 
		if(this.owner.callbackListener != null){
			this.owner.callbackListener.showTextDialog(this.owner.selectedText);
		}
		
		if(this.owner.doubleTapListener != null){
			this.owner.doubleTapListener.showTextDialog(this.owner.selectedText);
		}
		
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
