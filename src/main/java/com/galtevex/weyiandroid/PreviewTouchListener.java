/*
 * Hides the tutorial image as soon as a touch starts on the attached view.
 */
package com.galtevex.weyiandroid;

import android.view.MotionEvent;
import android.view.View;

class PreviewTouchListener implements View.OnTouchListener
{
	final TextChatFragment owner;
	
	PreviewTouchListener(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            // Consuming the down event sends the rest of the gesture to this view. Those later
            // events and every other action return false.
            case MotionEvent.ACTION_DOWN:
                owner.tutorialImage.setVisibility(View.INVISIBLE);
                owner.tutorialImage.bringToFront();
                return true;
            default:
                return false;
        }
    }
}
