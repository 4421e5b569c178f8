package com.galtevex.weyiandroid;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the options panel's pop-up animation by bringing the panel above the chat list.
 */
class PopupShowListener implements Animation.AnimationListener
{
	final View panel;

	PopupShowListener(View panel)
	{
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		panel.bringToFront();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
