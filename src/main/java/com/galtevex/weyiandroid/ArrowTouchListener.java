/*
 * Touch listener that hides the ChatFragment's tutorial image and raises it in z-order when a
 * press begins.
 */
package com.galtevex.weyiandroid;

import android.view.MotionEvent;
import android.view.View;

class ArrowTouchListener implements View.OnTouchListener {
	final ChatFragment owner;
	ArrowTouchListener(ChatFragment chatFragment){
		owner = chatFragment;
	}
    @Override
    public boolean onTouch(View v, MotionEvent p) {
        boolean returnVal;
        // Only ACTION_DOWN returns true, which consumes the press; every other action returns
        // false and is left to the view's own handling.
        switch (p.getAction()){
            case (MotionEvent.ACTION_DOWN):
                owner.tutorialImage.setVisibility(View.INVISIBLE);
                owner.tutorialImage.bringToFront();
                returnVal = true;
                break;
            default:
                returnVal = false;
                break;
        }

        return returnVal;
    }
}
