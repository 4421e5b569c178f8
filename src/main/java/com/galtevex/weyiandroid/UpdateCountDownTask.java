/*
 * Swaps the volume display for the countdown. It hides the volume view and imageView2, then shows
 * the countdown text with the remaining whole seconds.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class UpdateCountDownTask implements Runnable
{
	final RecordCountDownTimer owner;
	final long millis;
	
	UpdateCountDownTask(RecordCountDownTimer owner, long millis)
	{
		this.owner=owner;
		this.millis=millis;
	}

	@Override
	public void run()
	{
		owner.owner.volumeView.setVisibility(View.GONE);
		owner.owner.imageView2.setVisibility(View.GONE);
		owner.owner.audioCountdownText.setVisibility(View.VISIBLE);
		owner.owner.audioCountdownText.setText(String.valueOf(millis / 1000));
	}
}
