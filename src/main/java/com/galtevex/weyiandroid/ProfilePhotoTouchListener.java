/*
 * Gives the account screen's profile photo press feedback. A translucent black tint is applied
 * while the photo is pressed and cleared on release, and the release then triggers
 * onProfilePhotoClick.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ProfilePhotoTouchListener implements View.OnTouchListener
{
	final AccountActivity owner;
	
	ProfilePhotoTouchListener(AccountActivity owner)
	{
		this.owner=owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.profileImage.setColorFilter(owner.getResources()
					.getColor(R.color.black_translucent),
					PorterDuff.Mode.SRC_ATOP);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			owner.profileImage.clearColorFilter();
			owner.onProfilePhotoClick(v);
		}
		// Consuming every action, moves included, keeps the gesture on this view, so the release
		// arrives here.
		return true;
	}
}
