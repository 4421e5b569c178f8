/*
 * Shows the options arrow, the microphone and its background button and hides the enter button,
 * reversing the text chat branch of HideControlsTask.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowControlsTask implements Runnable
{
	final ChatFragmentHolder holder;

	ShowControlsTask(ChatFragmentHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void run()
	{
		holder.fragment.optionsArrowButton.setVisibility(View.VISIBLE);
		holder.fragment.microphoneButton.setVisibility(View.VISIBLE);
		holder.fragment.microphoneBackgroundButton.setVisibility(View.VISIBLE);
		holder.fragment.enterButton.setVisibility(View.GONE);
	}
}
