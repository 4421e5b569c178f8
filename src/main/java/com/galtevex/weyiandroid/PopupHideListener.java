package com.galtevex.weyiandroid;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the options panel's hide animation by making the panel INVISIBLE, the state the arrow
 * click treats as hidden.
 */
class PopupHideListener implements Animation.AnimationListener
{
	final View panel;

	PopupHideListener(View panel)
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
		panel.clearAnimation();
		panel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
