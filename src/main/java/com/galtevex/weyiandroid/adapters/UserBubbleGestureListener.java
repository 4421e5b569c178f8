/*
 * Gesture callbacks for a user bubble. Only a long press acts, copying the adapter's selectedText
 * to the clipboard and showing a toast; the other callbacks do nothing or return false.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

@SuppressWarnings("deprecation")
class UserBubbleGestureListener implements GestureDetector.OnGestureListener { 
	
	final ChatAdapter owner; 
	UserBubbleGestureListener(ChatAdapter owner) {
		 this.owner = owner;
	 }
	@Override
	public boolean onDown(MotionEvent e) {
		
		// Returning false is harmless here, because the touch listener itself returns true, so the
		// view keeps receiving the gesture's later events.
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		// The toast is shown first, before the clipboard is written.
		Toast.makeText(owner.context, "Text has been copied to clipboard.", Toast.LENGTH_LONG).show();
		// Below Honeycomb only the text-package ClipboardManager exists, hence the version split
		// and the deprecation suppression. Newer versions store a plain-text ClipData labelled
		// "Copied Text".
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
        	ClipboardManager clipboard = (ClipboardManager) owner.context.getSystemService(Context.CLIPBOARD_SERVICE); 
        	clipboard.setText(owner.selectedText);
        } else {
        	android.content.ClipboardManager clipboard = (android.content.ClipboardManager) owner.context.getSystemService(Context.CLIPBOARD_SERVICE); 
        	android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", owner.selectedText);
        	clipboard.setPrimaryClip(clip);
        }
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		return false;
	} 
}
